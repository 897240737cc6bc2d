package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.pelronix.embedded.Native.PxEmbedNative;

/**
 * Text input for the page view that asks for it. Cover: a floating editor activity over the game, which hands its
 * text back when it closes. NoCover: a hidden field in the activity's content that passes on each typed piece and
 * key. The view id stays until the next activation or UnInit.
 */
public class PxInputSystem {
    private static PxKeyboardType gKeyboardType = PxKeyboardType.Cover;
    private static int gViewId = 0;
    private static PxSoftInputDef gSoftInput = null;
    private static PxInputEditText gEditText = null;

    public static void SetKeyboardType(PxKeyboardType type) {
        gKeyboardType = type;
    }

    public static PxKeyboardType GetKeyboardType() {
        return gKeyboardType;
    }

    public static boolean OnActivateInput(int nViewId, EPxKeyBoardType type, String strDefaultText, String strHintText) {
        Activity activity = PxEmbedMgr.GetActivity();
        if (activity == null) {
            PxLog.Error("PxInputSystem OnActivateInput without activity");
            return false;
        }
        RemoveEditText();
        gViewId = nViewId;
        if (gKeyboardType == PxKeyboardType.Cover) {
            gSoftInput = new PxSoftInputDef(activity);
            gSoftInput.showInput(InputCode(type), strDefaultText);
        } else {
            ViewGroup content = activity.findViewById(android.R.id.content);
            gEditText = new PxInputEditText(activity);
            content.addView(gEditText);
            gEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(gEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        return true;
    }

    /**
     * The code PxSoftInputDef takes: 3 and 4 for the password kinds, else an InputType class. The
     * phone class is 3 too, so it carries a flag that keeps it from being taken for a password.
     */
    private static int InputCode(EPxKeyBoardType type) {
        switch (type) {
            case EPxKeyBoardTypeTextPassword:
                return 3;
            case EPxKeyBoardTypeNumberPassword:
                return 4;
            case EPxKeyBoardTypeNumber:
                return InputType.TYPE_CLASS_NUMBER;
            case EPxKeyBoardTypePhone:
                return InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    public static boolean OnDeactivateInput(int nViewId) {
        if (gSoftInput != null) {
            gSoftInput.hideInput();
            gSoftInput = null;
        }
        RemoveEditText();
        return true;
    }

    private static void RemoveEditText() {
        if (gEditText != null) {
            InputMethodManager imm = (InputMethodManager) gEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(gEditText.getWindowToken(), 0);
            gEditText.Dispose();
            if (gEditText.getParent() != null) {
                ((ViewGroup) gEditText.getParent()).removeView(gEditText);
            }
            gEditText = null;
        }
    }

    public static void OnKeyboardInput(String strInput, boolean bIsIME, boolean bAck, boolean bRequestFullView) {
        if (gViewId > 0) {
            PxEmbedNative.ViewKeyBoardInput(gViewId, strInput, bIsIME, bAck, bRequestFullView);
        }
    }

    public static void OnKeyEvent(int nKeyCode) {
        if (gViewId > 0) {
            PxEmbedNative.ViewKeyEvent(gViewId, nKeyCode);
        }
    }

    public static void UnInit() {
        OnDeactivateInput(gViewId);
        gViewId = 0;
    }
}
