// Stands in for Google Play services' sign-in API: reads the result that a sign-in screen returns. No such screen
// exists here; an answer that carries the int extra "googleSignInStatus" is read as a result with that status
// and no account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    static final String EXTRA_STATUS = "googleSignInStatus";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS)) {
            return null;
        }
        return new GoogleSignInResult(new Status(data.getIntExtra(EXTRA_STATUS, 0)), null);
    }
}
