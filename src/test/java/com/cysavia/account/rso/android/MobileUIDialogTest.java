package com.cysavia.account.rso.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job C5: the consent dialog shows its links and reports link taps and accept. */
@RunWith(RobolectricTestRunner.class)
public class MobileUIDialogTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AlertDialog launch(String no, String[] labels, String[] keys) {
        MobileUIDialog.launch(5, activity, "Terms", "Read {0} now", "Accept", no, labels, keys);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void linkAndAccept() {
        AlertDialog dialog = launch("Decline", new String[] {"Terms"}, new String[] {"{0}"});
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Read Terms now", message.getText().toString());
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(5, text.getSpanStart(links[0]));
        links[0].onClick(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("native MobileUIDialog.onLinkClick 5 0", "native MobileUIDialog.onAccept 5"), printed.lines());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyDeclineHasNoButtonAndMismatchShowsNothing() {
        AlertDialog dialog = launch("", new String[0], new String[0]);
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.dismiss();
        ShadowDialog.reset();
        assertNull(launch("No", new String[] {"a"}, new String[0]));
    }
}
