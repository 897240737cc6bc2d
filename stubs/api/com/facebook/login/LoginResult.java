// Stands in for the Facebook SDK's login result (no login succeeds here).
package com.facebook.login;

public final class LoginResult {
}
