package com.cysavia.account.rso.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.cysavia.pp.sdk.R;

/**
 * Used to bridge native code with the UI thread. Posts to the main thread, then shows a dialog
 * with clickable links, an accept button and an optional decline button. Clicks are reported to
 * the native handlers. How to use this class:
 * <p>
 * <ul>
 *   <li>Call launch to initiate the dialog.
 *   <li>If onAccept() returns true, the dialog is dismissed.
 *   <li>If onDecline() returns true, the dialog is dismissed.
 *   <li>Link clicks are reported through onLinkClick() with the link's index.
 * </ul>
 */
public class MobileUIDialog {
  private static final String TAG = "MobileUIDialog";

  private static void setClickable(final long ptr, final int index, SpannableStringBuilder sb,
                                   String label, String key) {
    ClickableSpan clickableSpan = new ClickableSpan() {
      @Override
      public void onClick(View textView) {
        try {
          onLinkClick(ptr, index);
        } catch (UnsatisfiedLinkError e) {
          Log.e(TAG, "Error finding onLinkClick handler", e);
        }
      }
    };

    // Only the first occurrence of label is replaced. The span covers the inserted key text.
    // Example: message "Read {0} now", label "{0}", key "Terms" gives "Read Terms now" with a span
    // over 5..10.
    int startIndexOfLink = sb.toString().indexOf(label);
    if (startIndexOfLink >= 0) {
      sb.replace(startIndexOfLink, startIndexOfLink + label.length(), key);
      sb.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + key.length(),
                 Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
  }

  public static void launch(final long ptr, final Context context, final String title,
                            final String message, final String yes, final String no,
                            final String[] labels, final String[] keys) {
    // Mismatched arrays return silently: no dialog is shown and no native handler is called.
    if (labels.length != keys.length) return;

    // Posted to the main looper because dialogs must be built on the UI thread, while this may be
    // called from another thread.
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      @Override
      public void run() {
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        for (int i = 0; i < labels.length; i ++) {
          // i is the array position passed to onLinkClick, not the order in which links appear in
          // the text.
          setClickable(ptr, i, sb, keys[i], labels[i]);
        }

        AlertDialog.Builder builder = (new AlertDialog.Builder(new ContextThemeWrapper(
                     context, R.style.RSODialogTheme)))
                    .setTitle(title)
                    .setMessage(sb)
                    .setCancelable(false)
                    .setPositiveButton(yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // Dismissal is up to the native handler's return value.
              if (onAccept(ptr)) {
                dialog.dismiss();
              }
            } catch (UnsatisfiedLinkError e) {
              Log.e(TAG, "Error finding onAccept handler", e);
            }
          }});
        // An empty decline label leaves out the negative button.
        if (no.length() > 0) {
          builder = builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              try {
                if (onDecline(ptr)) {
                  dialog.dismiss();
                }
              } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "Error finding onDecline handler", e);
              }
            }});
        }
        // The message TextView exists only after show(). Links need LinkMovementMethod before
        // their ClickableSpans respond to taps.
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
      }
    });
  }

  /** Implemented in native code. Returns whether the dialog should be dismissed. */
  static native boolean onAccept(long ptr);

  /** Implemented in native code. Returns whether the dialog should be dismissed. */
  static native boolean onDecline(long ptr);
  static native void onLinkClick(long ptr, int index);
}
