// Stands in for Google Play services' sign-in result: a status and the signed-in account, if any.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
    private final Status status;
    private final GoogleSignInAccount account;

    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.account = account;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status.getStatusCode() == 0 && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
