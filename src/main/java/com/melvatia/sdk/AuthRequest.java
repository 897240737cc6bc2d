package com.melvatia.sdk;

/**
 * The key that grants the phone maker's network service.
 */
public class AuthRequest {
    private final String params;

    public AuthRequest(String params) {
        this.params = params;
    }

    public String getParams() {
        return params;
    }
}
