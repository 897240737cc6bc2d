// Stand-in for Login with Amazon's authorization manager. There is no Amazon account or service here:
// authorize() leaves the request pending on its request context (answered as cancelled when the screen
// resumes), and getToken() answers with an error.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {

    public static void authorize(AuthorizeRequest request) {
        request.getRequestContext().setPending(true);
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onError(new AuthError("no Amazon account", AuthError.Type.ERROR_NO_ACCOUNT));
    }
}
