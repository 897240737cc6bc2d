/*
 * Runs Google sign-in and reports the result to `SocialLoginActivity`. The sign-in requests an ID
 * token for the given OAuth client id, the email, and each given scope. `start` signs the client
 * out and launches the sign-in intent for a result tagged `RC_SIGN_IN`. The activity forwards its
 * result to `onResult`, which maps it to `onCancel`, to `onLogin` with the ID token, or to
 * `onError` with the status code. `logout` revokes access with a client built from the same
 * options.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

class GoogleLogin {
  /**
   * `onResult` matches this request code and ignores results that carry any other code.
   */
  private static int RC_SIGN_IN = 100;
  /**
   * This is public so `SocialLoginActivity` can spot this status code and retry the sign-in once.
   */
  public static int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

  private static GoogleSignInClient getClient(Context context, String googleTokenOAuthId, String[] scopes) {
    GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder()
      .requestIdToken(googleTokenOAuthId)
      .requestEmail();

    // Each scope string becomes one `Scope`; an empty array requests only the ID token and email.
    for (String str: scopes) {
      gsoBuilder.requestScopes(new Scope(str));
    }

    GoogleSignInOptions gso = gsoBuilder.build();
    return GoogleSignIn.getClient(context, gso);
  }

  static void start(final Activity activity, final String googleTokenOAuthId, final String[] scopes) {
    GoogleSignInClient client = getClient(activity, googleTokenOAuthId, scopes);

    // The sign-out is started without waiting for its result before the sign-in intent is built.
    client.signOut();

    Intent signInIntent = client.getSignInIntent();
    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
  }

  static void logout(final Context context, final String googleTokenOAuthId, final String[] scopes) {
    GoogleSignInClient client = getClient(context, googleTokenOAuthId, scopes);

    // Revoking access removes the app's grant for the account, which goes further than signing
    // out.
    client.revokeAccess();
  }

  static void onResult(
      SocialLoginActivity activity,
      int requestCode,
      int resultCode,
      Intent data) {
    if (requestCode != RC_SIGN_IN) return;

    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
    if (result == null) {
      activity.onError("Received null from GoogleSignInApi.getSignInResultFromIntent");
      return;
    }
    Status status = result.getStatus();
    // Cancellation is checked first, by either the canceled flag or the `SIGN_IN_CANCELLED` status
    // code.
    if (status.isCanceled() || status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
      activity.onCancel();
    } else if (result.isSuccess()) {
      GoogleSignInAccount account = result.getSignInAccount();
      if (account != null) {
        activity.onLogin(account.getIdToken());
      } else {
        // A successful result with no account is reported as an error with its status code.
        activity.onError(status.toString(), status.getStatusCode());
      }
    } else {
      activity.onError(status.toString(), status.getStatusCode());
    }
  }
};
