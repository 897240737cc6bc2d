/*
 * Sends a URL through the system browser for native code and reports how the user came back.
 * `launch` packs the browser intent and a native pointer into extras and starts this activity in a
 * new task. The first `onResume` opens the browser. A later resume reports a redirect if the
 * current intent carries data, or a cancel if it does not, and then finishes. A redirect arrives
 * as an intent built by `createResponseIntent` and delivered through `onNewIntent`. The pointer,
 * the browser intent and the launched flag are kept across recreation in the saved-state bundle.
 */
package com.cysavia.account.rso.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/** {@code Activity} that behaves as a pass-through to the system browser. */
public class BrowserActivity extends Activity {
  /**
   * These keys are shared by the launch extras and the saved-instance bundle, so `persistState`
   * reads either source the same way.
   */
  static final String BROWSER_INTENT = "browserIntent";
  static final String BROWSER_LAUNCHED = "browserLaunched";
  static final String PTR = "ptr";
  private Intent mBrowserIntent;
  /**
   * This flag tells the first resume, which opens the browser, apart from a later resume after
   * returning from it.
   */
  private boolean mBrowserLaunched = false;
  private Long mPtr = null;

  static void launch(
      long ptr,
      Context applicationContext,
      String url) {
    Intent intent = new Intent(applicationContext, BrowserActivity.class);
    // `NEW_TASK` is needed because the activity is started from an application context, not from
    // an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Intent browserIntent = com.cysavia.platformui.nativebrowser.BrowserActivity.createBrowserIntent(applicationContext, url);
    intent.putExtra(BrowserActivity.BROWSER_INTENT, browserIntent);
    intent.putExtra(BrowserActivity.PTR, ptr);
    Log.i("BrowserActivity", "Launching BrowserActivity with package=" + browserIntent.getPackage());
    applicationContext.startActivity(intent);
  }

  /** Creates an {@code Intent} representing the redirect response of the browser. */
  public static Intent createResponseIntent(Context context, Uri uri) {
    Intent intent = new Intent(context, BrowserActivity.class);
    intent.setData(uri);
    // `CLEAR_TOP` with `SINGLE_TOP` routes the response to the running instance through
    // `onNewIntent`, so its saved pointer is still available.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh start reads the launch extras. A recreation reads the saved bundle, whose launched
    // flag keeps the browser from being opened again.
    if (savedInstanceState == null) {
      persistState(getIntent().getExtras());
    } else {
      persistState(savedInstanceState);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(BROWSER_LAUNCHED, mBrowserLaunched);
    outState.putParcelable(BROWSER_INTENT, mBrowserIntent);
    outState.putLong(PTR, mPtr);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the intent lets `onResume` see the redirect URI instead of the original launch
    // intent.
    setIntent(intent);
  }

  /** Handles redirection or cancelation after returning from the browser tab. */
  @Override
  protected void onResume() {
    super.onResume();
    if (!mBrowserLaunched) {
      startActivity(mBrowserIntent);
      mBrowserLaunched = true;
    } else {
      Uri uri = getIntent().getData();
      // Resuming with no data is reported as a cancel. Either way, a missing native handler only
      // logs, and the activity still finishes.
      if (uri != null) {
        try {
          if (mPtr != null) {
            onRedirect(mPtr, uri.toString());
          }
        } catch (UnsatisfiedLinkError e) {
          Log.e("BrowserActivity", "Error finding onRedirect handler");
        }
      } else {
        try {
          if (mPtr != null) {
            onCancel(mPtr);
          }
        } catch (UnsatisfiedLinkError e) {
          Log.e("BrowserActivity", "Error finding onCancel handler");
        }
      }
      finish();
    }
  }

  private void persistState(Bundle state) {
    if (state == null) {
      finish();
    } else {
      mBrowserIntent = state.getParcelable(BROWSER_INTENT);
      mBrowserLaunched = state.getBoolean(BROWSER_LAUNCHED, false);
      // `getLong` yields 0 when the key is absent, so `mPtr` is non-null after this branch.
      mPtr = state.getLong(PTR);
    }
  }

  /** Implemented in native code. */
  static native void onRedirect(long ptr, String uri);

  /** Implemented in native code. */
  static native void onCancel(long ptr);

  /** Implemented in native code. */
  static native void onError(long ptr, String error);
}
