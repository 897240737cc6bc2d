// Stands in for Google Play services' sign-in client. No account is signed in here, so signing out and revoking
// change nothing; the sign-in intent names Play services' sign-in screen, which nothing here answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public void signOut() {
    }

    public void revokeAccess() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms")
                .putExtra("serverClientId", options.serverClientId).putExtra("email", options.email)
                .putExtra("scopes", options.scopes.toString());
    }
}
