package com.tencent.AndroidNativeShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Looper;

import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job A-8: link and image shares open a chooser; the chooser's broadcast reaches Unity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidOSShareTest {
    @Rule
    public Printed printed = new Printed();

    private lgame activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(lgame.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareLinkAndImage() throws Exception {
        activity.ShareDeepLinkURL("https://x.test", activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://x.test", send.getStringExtra(Intent.EXTRA_TEXT));

        File file = new File(activity.getFilesDir(), "s.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        new AndroidOSShare().ShareNativeImage(file.getPath(), activity);
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        IntentSender result = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class);
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertTrue(String.valueOf(stream), stream.toString().startsWith(
                "content://com.tencent.league.wildrift.row.app.nativeshare.fileprovider/"));

        // the chooser fires its IntentSender once a target is picked: the shareaction broadcast
        result.sendIntent(activity, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.has("unity RootScripts OnOSShareNativeCallback ShareSuccess"));
    }

    @Test
    public void emptyPathStartsNothing() {
        new AndroidOSShare().ShareNativeImage("", activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
