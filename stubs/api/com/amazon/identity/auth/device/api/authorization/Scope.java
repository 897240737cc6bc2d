// Stand-in for Login with Amazon's scope: a named permission asked for.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {

    String getName();
}
