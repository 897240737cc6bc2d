// Stand-in for Login with Amazon's authorization result. No result is ever made here (no Amazon account).
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {

    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
