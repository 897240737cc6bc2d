package com.tencent.LGameUnity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * The game's player view: the engine's UnityPlayer as lgame creates it. The engine's native side
 * opens and drives the soft keyboard for its text fields through it (LGameSoftInputDialog); the
 * dialog reports back through the report* methods.
 */
public class LGameUnityPlayer extends UnityPlayer {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private LGameSoftInputDialog mSoftInputDialog;

    public LGameUnityPlayer(Context context) {
        super(context);
    }

    public void showSoftInput(final String text, final int type, final boolean correction, final boolean multiline,
                              final boolean secure, final boolean alert, final String hint, final int limit,
                              final boolean hideInput, final boolean consumeOutsideTouches, final int returnKeyType) {
        final LGameUnityPlayer player = this;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissSoftInput();
                mSoftInputDialog = new LGameSoftInputDialog(getContext(), player, text, type, correction, multiline,
                        secure, alert, hint, limit, hideInput, consumeOutsideTouches, returnKeyType);
                mSoftInputDialog.show();
            }
        });
    }

    public void hideSoftInput() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissSoftInput();
            }
        });
    }

    private void dismissSoftInput() {
        if (mSoftInputDialog != null) {
            mSoftInputDialog.dismiss();
            mSoftInputDialog = null;
        }
    }

    public void setSoftInputStr(final String str) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftInputDialog != null) {
                    mSoftInputDialog.setSoftInputStr(str);
                }
            }
        });
    }

    public void setCharacterLimit(final int characterLimit) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftInputDialog != null) {
                    mSoftInputDialog.setCharacterLimit(characterLimit);
                }
            }
        });
    }

    public void setHideInputField(final boolean hideInputField) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftInputDialog != null) {
                    mSoftInputDialog.setHideInputField(hideInputField);
                }
            }
        });
    }

    public void setSelection(final int start, final int length) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSoftInputDialog != null) {
                    mSoftInputDialog.setSelection(start, length);
                }
            }
        });
    }

    /**
     * The keyboard's layout (locale) while the dialog is open, else null.
     */
    public String getKeyboardLayout() {
        LGameSoftInputDialog dialog = mSoftInputDialog;
        return dialog == null ? null : dialog.getKeyboardLayout();
    }

    /**
     * type 1 is the final text (OK, done, back or an outside touch): the dialog closes.
     */
    @Override
    public void reportSoftInputStr(String str, int type, boolean canceled) {
        if (type == 1) {
            hideSoftInput();
        }
        super.reportSoftInputStr(str, type, canceled);
    }
}
