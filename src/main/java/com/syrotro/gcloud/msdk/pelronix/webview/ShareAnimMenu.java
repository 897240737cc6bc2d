package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A sheet at the bottom of the screen showing the given layout.
 */
public class ShareAnimMenu {
    public interface IDismissListener {
        void onDismiss();
    }

    private final Dialog dialog;

    public ShareAnimMenu(Activity activity, int layoutId) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show() {
        dialog.show();
    }

    /**
     * Closes the sheet, then tells the listener (may be null).
     */
    public void dismiss(IDismissListener listener) {
        dialog.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }
}
