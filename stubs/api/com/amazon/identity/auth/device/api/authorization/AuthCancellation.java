// Stand-in for Login with Amazon's cancellation notice: what a cancelled authorization hands its listener.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
