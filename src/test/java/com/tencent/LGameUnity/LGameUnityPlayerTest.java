package com.tencent.LGameUnity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Job B-9: the engine opens the soft keyboard for a text field; OK reports the text back and closes it. */
@RunWith(RobolectricTestRunner.class)
public class LGameUnityPlayerTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LGameUnityPlayer player = new LGameUnityPlayer(activity);

    private static <T extends View> T find(Dialog dialog, Class<T> type) {
        ArrayList<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                    views.add(((ViewGroup) v).getChildAt(c));
                }
            }
        }
        return null;
    }

    private LGameSoftInputDialog show(String text) {
        player.showSoftInput(text, 0, false, false, false, false, "", 0, false, false, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (LGameSoftInputDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void okReportsTheTextAndCloses() {
        LGameSoftInputDialog dialog = show("hi");
        assertTrue(dialog.isShowing());
        EditText edit = find(dialog, EditText.class);
        assertEquals("hi", edit.getText().toString());

        find(dialog, Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.has("unity RootScripts InputActionChanged 0"));
        assertTrue(printed.has("native UnityPlayer.reportSoftInputStr hi 1 false"));
        assertFalse(dialog.isShowing());
        assertNull(player.getKeyboardLayout());
    }

    @Test
    public void aSecondFieldReplacesTheOpenDialogAndTheEngineCanEditIt() {
        Dialog first = show("a");
        LGameSoftInputDialog second = show("b");
        assertFalse(first.isShowing());
        player.setSoftInputStr("typed");
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = find(second, EditText.class);
        assertEquals("typed", edit.getText().toString());
        assertTrue(printed.has("native UnityPlayer.reportSoftInputStr typed 0 false"));

        second.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.has("native UnityPlayer.reportSoftInputStr typed 1 true"));
        assertFalse(second.isShowing());
    }

    @Test
    public void textLongerThanTheCharacterLimitIsCut() {
        LGameSoftInputDialog dialog = show("");
        player.setCharacterLimit(2);
        player.setSoftInputStr("abcd");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ab", find(dialog, EditText.class).getText().toString());
    }
}
