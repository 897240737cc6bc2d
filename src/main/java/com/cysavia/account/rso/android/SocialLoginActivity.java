/*
 * Runs a Facebook or Google login for native code, which is identified by a pointer passed in the
 * extras. `login` starts the activity with the pointer and parameters. `onCreate` hands off to
 * `FacebookLogin` or `GoogleLogin` by platform and calls native `onLaunch`. Results return through
 * `onActivityResult` to the provider class, which calls back `onLogin`, `onCancel` or `onError`.
 * Each of these forwards to native code with the pointer, removes the pointer extra and finishes.
 * `onDestroy` reports a cancel if the activity is finishing with the pointer still present, and
 * `Destroy` closes it without any callback.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SocialLoginActivity extends Activity {
  /**
   * This is the `getLongExtra` default, so a pointer that was never set or was removed reads as
   * -1.
   */
  private static final int INVALID_PTR = -1;
  private static final String LOGIN_PARAMS = "login-parameters";
  private static final String PACKAGE_NAME = "com.cysavia.account.rso.android";
  private static final int PLATFORM_FACEBOOK_AUTH = 2;
  /**
   * These platform codes must match the `platform` value the caller puts in
   * `SocialLoginParameters`.
   */
  private static final int PLATFORM_GOOGLE_AUTH = 1;
  private static final String PTR = "ptr";
  /**
   * This flag allows one retry of Google sign-in after a `SIGN_IN_CURRENTLY_IN_PROGRESS` error;
   * the retry clears it.
   */
  private boolean retryGoogleLogin = false;

  /** Starts the requested social login flow and notifies native code of the launch.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    retryGoogleLogin = false;
    Intent intent = getIntent();
    long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
    // Without a pointer there is no one to notify, so the activity closes with no native callback.
    if (ptr == INVALID_PTR) {
      finish();
      return;
    }
    SocialLoginParameters parameters = (SocialLoginParameters)intent.getSerializableExtra(LOGIN_PARAMS);
    switch(parameters.platform) {
      case PLATFORM_FACEBOOK_AUTH:
        FacebookLogin.login(this, parameters.scopes);
        break;
      case PLATFORM_GOOGLE_AUTH:
        retryGoogleLogin = true;
        GoogleLogin.start(this, parameters.googleTokenOAuthId, parameters.scopes);
        break;
      // An unknown platform finishes the activity, but `onLaunch` below is still called.
      default:
        finish();
        break;
    }
    try {
      // This hands native code this activity instance along with the pointer.
      onLaunch(ptr, this);
    } catch (UnsatisfiedLinkError e) {
        Log.e("SocialLoginActivity", "Error finding onLaunch handler", e);
    }
  }

  public void onCancel() {
    Intent intent = getIntent();
    long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
    if (ptr != INVALID_PTR) {
      try {
        onCancel(ptr);
        // The extra is removed only after the native call returns, so `onDestroy` then sees -1 and
        // sends no second cancel.
        intent.removeExtra(getPointerName());
      } catch (UnsatisfiedLinkError e) {
          Log.e("SocialLoginActivity", "Error finding onCancel handler", e);
      }
    }
    finish();
  }

  public void onLogin(String googleToken) {
    Intent intent = getIntent();
    long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
    if (ptr != INVALID_PTR) {
      try {
        onLogin(ptr, googleToken);
        intent.removeExtra(getPointerName());
      } catch (UnsatisfiedLinkError e) {
          Log.e("SocialLoginActivity", "Error finding onLogin handler", e);
      }
    }
    finish();
  }

  public void onError(String error) {
    // Status code 0 is used for errors that carry no status code, such as the Facebook SDK setup
    // failures.
    onError(error, 0);
  }

  public void onError(String error, int statusCode) {
    Intent intent = getIntent();
    long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
    // The retry reads the launch parameters again and restarts Google sign-in without telling
    // native code or finishing.
    if (retryGoogleLogin && statusCode == GoogleLogin.SIGN_IN_CURRENTLY_IN_PROGRESS) {
      Log.i("SocialLoginActivity", "Attempting to retry google signin after SIGN_IN_CURRENTLY_IN_PROGRESS");
      retryGoogleLogin = false;
      SocialLoginParameters parameters = (SocialLoginParameters)intent.getSerializableExtra(LOGIN_PARAMS);
      GoogleLogin.start(this, parameters.googleTokenOAuthId, parameters.scopes);
      return;
    }

    if (ptr != INVALID_PTR) {
      try {
        onError(ptr, error, statusCode);
        intent.removeExtra(getPointerName());
      } catch (UnsatisfiedLinkError e) {
          Log.e("SocialLoginActivity", "Error finding onError handler", e);
      }
    }

    finish();
  }

  private static String getPointerName() {
    // This yields the extra key `com.cysavia.account.rso.android.ptr`, which `login` and every
    // reader share.
    return PACKAGE_NAME + "." + PTR;
  }

  static void login(
      long ptr,
      SocialLoginParameters parameters,
      Context applicationContext) {
    Intent intent = new Intent(applicationContext, SocialLoginActivity.class);
    // `NEW_TASK` is required because the activity is started from an application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(getPointerName(), ptr);
    intent.putExtra(LOGIN_PARAMS, parameters);
    applicationContext.startActivity(intent);
  }

  static void logout(
      SocialLoginParameters parameters,
      Context applicationContext) {
    // Logout needs no pointer or activity, and any other platform value does nothing.
    switch(parameters.platform) {
      case PLATFORM_FACEBOOK_AUTH:
        FacebookLogin.logout();
        break;
      case PLATFORM_GOOGLE_AUTH:
        GoogleLogin.logout(applicationContext, parameters.googleTokenOAuthId, parameters.scopes);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The launch parameters decide which provider receives the result.
    SocialLoginParameters parameters = (SocialLoginParameters)getIntent().getSerializableExtra(LOGIN_PARAMS);
    switch(parameters.platform) {
      case PLATFORM_FACEBOOK_AUTH:
        FacebookLogin.onResult(requestCode, resultCode, data);
        break;
      case PLATFORM_GOOGLE_AUTH:
        GoogleLogin.onResult(this, requestCode, resultCode, data);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    Intent intent = getIntent();
    long ptr = intent.getLongExtra(getPointerName(), INVALID_PTR);
    // `isFinishing` excludes a recreation. A pointer still present means no outcome was reported
    // yet, so a cancel is sent.
    if (isFinishing() && ptr != INVALID_PTR) {
      onCancel();
    }
    // The pointer is removed in every case before the activity goes away.
    intent.removeExtra(getPointerName());
    super.onDestroy();
  }

  //removes the pointer and finishes the activity on the UI thread
  public void Destroy() {
    // Removing the pointer before `finish` makes `onDestroy` skip its cancel callback.
    runOnUiThread(new Runnable() {
      public void run() {
        getIntent().removeExtra(getPointerName());
        finish();
      }
    });
  }

  /** Implemented in native code. */
  static native void onCancel(long ptr);

  /** Implemented in native code. */
  static native void onLogin(long ptr, String googleToken);

  /** Implemented in native code. */
  static native void onError(long ptr, String error, int statusCode);

  /** Implemented in native code. */
  static native void onLaunch(long ptr, SocialLoginActivity activity);
}
