/*
 * A short-lived activity runs Google sign-in on behalf of native code, tagging each run with a
 * uuid carried in its launching intent. launch starts it with the scopes, the OAuth client id and
 * a one-time retry flag. onCreate starts the sign-in flow and then hands the activity to native
 * code through nativeOnLaunch. onActivityResult routes the outcome to onLogin, onCancel or
 * onError, or retries once. Each of these handlers removes the uuid extra before calling native
 * code, which is how a run reports at most once and how onDestroy knows whether anything was
 * reported. logout revokes access through a client built with the same options.
 */
package com.cysavia.googleaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

public class GoogleAccountActivity extends Activity {
    private static final String TAG = GoogleAccountActivity.class.getName();

    private static final String KEY_UUID = "uuid";
    private static final String KEY_SCOPES = "scopes";
    private static final String KEY_GOOGLE_OAUTH_ID = "googleOAuthId";
    private static final String KEY_RETRY_LOGIN = "retryLogin";

    /** Starts the activity that prompts the user to pick a Google account
     * from the android device.
     */
    static void launch(String uuid, Context context, String[] scopes, String googleOAuthId) {
        Intent launchIntent = new Intent(context, GoogleAccountActivity.class);
        // Required when starting an activity from a Context that is not an Activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra(KEY_UUID, uuid);
        // Allows one restart of sign-in when the status is SIGN_IN_CURRENTLY_IN_PROGRESS;
        // onActivityResult removes the flag before restarting.
        launchIntent.putExtra(KEY_RETRY_LOGIN, true);
        launchIntent.putExtra(KEY_SCOPES, scopes);
        launchIntent.putExtra(KEY_GOOGLE_OAUTH_ID, googleOAuthId);

        context.startActivity(launchIntent);
    }

    /**
     * The revokeAccess task is not observed, so its success or failure is never reported.
     */
    static void logout(Context context, String googleOAuthId, String[] scopes) {
        GoogleSignInClient client = getClient(context, googleOAuthId, scopes);
        client.revokeAccess();
    }

    /**
     * The scopes array must not be null: the for-each loop over a null array throws
     * NullPointerException.
     */
    private static GoogleSignInClient getClient(Context context, String googleOAuthId, String[] scopes) {
        // Request an ID token and the email address, plus the given scopes.
        GoogleSignInOptions.Builder optionsBuilder = new GoogleSignInOptions.Builder()
                .requestIdToken(googleOAuthId)
                .requestEmail();
        for (String scope : scopes) {
            optionsBuilder.requestScopes(new Scope(scope));
        }

        return GoogleSignIn.getClient(context, optionsBuilder.build());
    }

    /**
     * onActivityResult matches the literal 100, so changing this value alone leaves sign-in
     * results unhandled.
     */
    private static int RC_SIGN_IN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uuid = getIntent().getStringExtra(KEY_UUID);

        // Without a uuid there is no native caller to report to, so the activity closes without
        // starting sign-in.
        if (uuid == null) {
            finish();
            return;
        }
        // Sign-in is started before nativeOnLaunch. If that native handler is missing, finish
        // leads to onDestroy, which still sees the uuid and reports a cancel.
        start();
        try {
            nativeOnLaunch(uuid, this);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Error finding onLaunch handler", e);
            finish();
        }
    }

    private void start() {
        // start also runs for the retry; once a handler has removed the uuid, no new sign-in is
        // started.
        if (getIntent().getStringExtra(KEY_UUID) != null) {
            String[] scopes = getIntent().getStringArrayExtra(KEY_SCOPES);
            GoogleSignInClient client = getClient(this, getIntent().getStringExtra(KEY_GOOGLE_OAUTH_ID), scopes);
            // Signs out first so the new sign-in does not reuse the previously signed-in account.
            client.signOut();
            Intent signInIntent = client.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void onLogin(String idToken) {
        final String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            try {
                // The uuid is removed before the native call so that onDestroy, reached through
                // finish, does not also report a cancel; the activity finishes even if the handler
                // is missing.
                getIntent().removeExtra(KEY_UUID);
                nativeOnLogin(uuid, idToken);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onLogin handler", e);
            }
        }
        finish();
    }

    private void onCancel() {
        final String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnCancel(uuid);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onCancel handler", e);
            }
        }
        finish();
    }

    /**
     * Follows the same pattern as onLogin: remove the uuid, notify native code once, then finish.
     */
    public void onError(int errorCode) {
        final String uuid = getIntent().getStringExtra(KEY_UUID);
        if (uuid != null) {
            try {
                getIntent().removeExtra(KEY_UUID);
                nativeOnError(uuid, errorCode);
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onError handler", e);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; any other result leaves the activity open.
        switch (requestCode) {
            case 100:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result == null) {
                    Log.e(TAG, "Received null from GoogleSignInApi.getSignInResultFromIntent");
                    onError(CommonStatusCodes.INTERNAL_ERROR);
                    break;
                }

                Status status = result.getStatus();
                // A cancel is detected either through the Status flag or through the sign-in
                // cancelled code.
                if (status.isCanceled() || status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    onCancel();
                    break;
                }

                // A success with a null account falls through to the retry check and then to
                // onError with the status code.
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    if (acct != null) {
                        onLogin(acct.getIdToken());
                        return;
                    }
                }

                // Example: the first result has SIGN_IN_CURRENTLY_IN_PROGRESS, so the flag is
                // removed and start runs again; a second identical result goes to onError.
                if (getIntent().getBooleanExtra(KEY_RETRY_LOGIN, false)) {
                    if (status.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                        getIntent().removeExtra(KEY_RETRY_LOGIN);
                        start();
                        return;
                    }
                }

                onError(status.getStatusCode());
                break;
        }
    }

    /**
     * Reports a cancel if the activity finishes before a result was delivered.
     */
    @Override
    protected void onDestroy() {
        Intent intent = getIntent();
        final String uuid = intent.getStringExtra(KEY_UUID);
        // Finishing while the uuid is still present means no result was reported, so a cancel is
        // sent; when the activity is destroyed without finishing, the uuid is dropped from this
        // intent instead.
        if (isFinishing()) {
            if (uuid != null) {
                onCancel();
            }
        } else{
            intent.removeExtra(KEY_UUID);
        }
        super.onDestroy();
    }

    /**
     * Callable from any thread; removing the uuid before finish stops onDestroy from reporting a
     * cancel.
     */
    public void Destroy(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getIntent().removeExtra(KEY_UUID);
                finish();
            }
        });
    }

    /**
     * Native entry points, each keyed by the run's uuid.
     */
    static native void nativeOnLaunch(String uuid, GoogleAccountActivity activity);
    static native void nativeOnCancel(String uuid);
    static native void nativeOnLogin(String uuid, String oauthToken);
    static native void nativeOnError(String uuid, int errorCode);
}
