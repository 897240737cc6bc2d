/*
 * Runs a Facebook login for `SocialLoginActivity` and forwards the outcome to it. The first
 * `login` call initializes the SDK asynchronously and stores the app id; later calls go straight
 * to `completeLogin`. `completeLogin` registers a callback on the shared `CallbackManager`, logs
 * out and starts a read-permission login. The activity must pass its activity result to
 * `onResult`, which feeds the manager, so the callback fires, and then unregisters it.
 */
package com.cysavia.account.rso.android;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

class FacebookLogin {
  /**
   * One static manager is shared by the registration in `completeLogin` and the dispatch in
   * `onResult`.
   */
  private static CallbackManager callbackManager = CallbackManager.Factory.create();
  private static Boolean initialized = false;
  private static String facebookAppId = "";

  static void login(final SocialLoginActivity activity, final String[] permissions) {
    // Login continues only after the SDK reports full initialization and a non-empty app id.
    // Otherwise the activity gets `onError`, and no login starts.
    if (initialized == false) {
      FacebookSdk.InitializeCallback initializeCallback = new FacebookSdk.InitializeCallback() {
        @Override
        public void onInitialized() {
          if (FacebookSdk.isFullyInitialized()) {
            facebookAppId = FacebookSdk.getApplicationId();
            if (facebookAppId == null || facebookAppId.isEmpty()) {
              activity.onError("Facebook SDK not configured correctly, did not find Facebook app id");
              return;
            }
            // This is set only after the app id check passes, so a failed setup is attempted again
            // on the next call.
            initialized = true;
            completeLogin(activity, permissions);
          } else {
            activity.onError("Facebook SDK did not initialize");
          }
        }
      };

      FacebookSdk.setAutoInitEnabled(true);
      FacebookSdk.sdkInitialize(activity.getApplicationContext(), initializeCallback);
    } else {
      completeLogin(activity, permissions);
    }
  }

  static String getAppId() {
    return facebookAppId;
  }

  static void completeLogin(final SocialLoginActivity activity, final String[] permissions) {
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // The token sent is the current access token's, read after the SDK has stored the
            // login result.
            activity.onLogin(AccessToken.getCurrentAccessToken().getToken());
          }

          @Override
          public void onCancel() {
            activity.onCancel();
          }

          @Override
          public void onError(FacebookException e) {
            activity.onError(e.getMessage());
          }
      });

    // Logging out first clears any current session, so the login that follows starts signed out.
    FacebookLogin.logout();

    LoginManager.getInstance().logInWithReadPermissions(
        activity,
        Arrays.asList(permissions));
  }

  static void logout() {
    LoginManager.getInstance().logOut();
  }

  static void onResult(
      int requestCode,
      int resultCode,
      Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
    // Unregistering after dispatch means each `completeLogin` call's callback handles exactly one
    // result.
    LoginManager.getInstance().unregisterCallback(callbackManager);
  }
};
