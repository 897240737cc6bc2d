package com.tencent.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Insets;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.soldenor.SizeHelper;
import com.tencent.AndroidRiotVoiceAudio.AndroidAudioTool;
import com.tencent.lgame.androidvibrate.VibrateClass;
import com.tencent.lolm.LGameJavaHeapMgr;
import com.tencent.lolm.NotchUtils;
import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;
import com.zenbevio.extension.VideoUtils;

import host.MediaStoreProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The device helpers: notch (B-10), vibrate (B-11), audio (B-12), gallery (B-13), app size (B-14), video (B-15), heap (B-16), anti-cheat init (B-17). */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void notchIsASideCutoutOfTheDecorView() {
        NotchUtils.SetDecorView(new View(activity));
        assertFalse(NotchUtils.hasNotchInScreen(activity));
        final WindowInsets insets = new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(40, 0, 0, 0), null, null, null, null)).build();
        NotchUtils.SetDecorView(new View(activity) {
            @Override
            public WindowInsets getRootWindowInsets() {
                return insets;
            }
        });
        assertTrue(NotchUtils.hasNotchInScreen(activity));
        assertEquals(40, NotchUtils.getNotchSize(activity));
    }

    @Test
    public void vibratesFor100msUntilStopped() {
        Vibrator v = activity.getSystemService(Vibrator.class);
        VibrateClass.HandleVibrate(activity);
        assertTrue(shadowOf(v).isVibrating());
        assertEquals(100, shadowOf(v).getMilliseconds());
        VibrateClass.StopVibrate(activity);
        assertFalse(shadowOf(v).isVibrating());
    }

    @Test
    public void audioModeAndVolumeStream() {
        AndroidAudioTool tool = new AndroidAudioTool();
        tool.SetAndroidAudioModeByType(activity, AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, activity.getSystemService(AudioManager.class).getMode());
        tool.SetAndroidAudioMode(activity);
        assertEquals(AudioManager.MODE_NORMAL, activity.getSystemService(AudioManager.class).getMode());
        tool.SetAndroidVolumeStream(activity);
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void savesAJpegToTheGallery() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File jpg = new File(activity.getFilesDir(), "a.jpg");
        byte[] bytes = new byte[2500];
        bytes[2499] = 7;
        Files.write(jpg.toPath(), bytes);
        SystemClock.setCurrentTimeMillis(3_600_000);
        assertEquals("/external/images/media/1", MediaUtil.InsertImage(activity, jpg.getPath()));
        ContentValues row = MediaStoreProvider.rows.get(0);
        assertEquals("image/jpeg", row.getAsString("mime_type"));
        assertEquals("a.jpg", row.getAsString("_display_name"));
        assertEquals(3600, (long) row.getAsLong("date_added"));
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        assertArrayEquals(bytes, Files.readAllBytes(MediaStoreProvider.file(activity, uri).toPath()));

        File png = new File(activity.getFilesDir(), "b.png");
        Files.write(png.toPath(), bytes);
        MediaUtil.InsertImage(activity, png.getPath());
        assertEquals("image/png", MediaStoreProvider.rows.get(1).getAsString("mime_type"));
        assertEquals(null, MediaUtil.InsertImage(activity, new File(activity.getFilesDir(), "none.jpg").getPath()));
        // A copy that fails (a folder cannot be read) leaves no row in the gallery.
        assertEquals(null, MediaUtil.InsertImage(activity, activity.getFilesDir().getPath()));
        assertEquals(null, MediaStoreProvider.rows.get(2));
    }

    @Test
    public void appSizeCountsTheAppsFiles() throws Exception {
        long before = SizeHelper.GetAppTotalSize(activity);
        Files.write(new File(activity.getFilesDir(), "big").toPath(), new byte[50000]);
        assertTrue(SizeHelper.GetAppTotalSize(activity) >= before + 50000);
        assertEquals(0, SizeHelper.GetAppTotalSize(null));
    }

    @Test
    public void videoPlaybackOfAMissingAssetIsAnError() {
        assertEquals(-1, VideoUtils.isSupportPlayback(activity, "none.mp4"));
        assertEquals(-1, VideoUtils.isSupportPlayback(null, "a.mp4"));
    }

    @Test
    public void javaHeapCleanupKeepsGoingPastWhatItCannotReach() {
        LGameJavaHeapMgr.CustomJavaGc();
    }

    @Test
    public void antiCheatInitHandsThePlayerToMvg() {
        lgame game = Robolectric.buildActivity(lgame.class).setup().get();
        MobileUtils mu = new MobileUtils();
        assertEquals(0, mu.loadMLibrary());
        assertEquals(0, mu.Mobile_M_Init(game));
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith("native Mvg.InitUnity com.tencent.LGameUnity.LGameUnityPlayer")));
        assertEquals(0, mu.Mobile_M_Init(null));
    }
}
