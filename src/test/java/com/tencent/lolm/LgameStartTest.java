package com.tencent.lolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.league.wildrift.row.app.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Launch and player start and the extraction path with its result codes. */
@RunWith(RobolectricTestRunner.class)
public class LgameStartTest {
    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    static lgame launch() {
        ActivityController<lgame> c = Robolectric.buildActivity(lgame.class).setup();
        return c.get();
    }

    /** Runs the main looper until the start thread has handed its result back. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Ships an oodle_compress_config.json asset, as a build with compressed libraries does. */
    private void shipConfig(String json) throws Exception {
        File apk = new File(app.getCacheDir(), "config.apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/" + lgame.ASSETS_INFO_FILE_NAME));
            z.write(json.getBytes(StandardCharsets.UTF_8));
        }
        app.getAssets().getClass().getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getAbsolutePath());
    }

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.alert_text)).getText().toString();
    }

    @Test
    public void launchStartsThePlayerAndUncoversIt() throws Exception {
        lgame a = launch();
        settle(() -> a.getUnityPlayer() != null);
        assertTrue(printed.has("native UnityPlayer.startUnityMainThread "));
        assertEquals("", a.getSoDirPath());
        assertSame(a.findViewById(R.id.unity_player_root), a.getUnityPlayer().getParent());
        assertEquals(View.GONE, a.findViewById(R.id.splash_video_root).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.findViewById(R.id.background_img_root).getVisibility());
    }

    @Test
    public void resultCodesOfTheExtraction() throws Exception {
        lgame a = launch();
        settle(() -> a.getUnityPlayer() != null);
        File dir = new File(app.getFilesDir(), "libs");
        a.onFinishSoFiles(dir.getAbsolutePath(), lgame.RET_CODE_OK);
        assertEquals(dir.getAbsolutePath(), UnityPlayer.CustomNativeDirPath);
        assertEquals(dir.getAbsolutePath(), a.getSoDirPath());

        a.onFinishSoFiles("", lgame.RET_CODE_NO_ENOUGH_SPACE);
        assertEquals(a.getString(R.string.no_enough_space_copy_and_decompress), dialogText());

        new CopySoFilesRunnable(a).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.apk_broken_need_reinstall), dialogText());
    }

    @Test
    public void extractedFilesOfTheListedSizeAreReady() throws Exception {
        shipConfig("[{\"name\":\"libgame_cp.so\",\"size\":3}]");
        File libs = new File(app.getFilesDir(), lgame.CUSTOM_APP_LIBS_DIR);
        write(new File(libs, "libgame.so"), 3);
        lgame a = launch();
        settle(() -> a.getUnityPlayer() != null);
        assertEquals(libs.getAbsolutePath(), a.getSoDirPath());
        assertEquals(libs.getAbsolutePath(), UnityPlayer.CustomNativeDirPath);
    }

    @Test
    public void aFileOfAnotherSizeIsExtractedAgainAndAFailedDecompressionIsReported() throws Exception {
        shipConfig("[{\"name\":\"libgame_cp.so\",\"size\":3}]");
        File libs = new File(app.getFilesDir(), lgame.CUSTOM_APP_LIBS_DIR);
        write(new File(libs, "libgame.so"), 2);
        File nativeDir = new File(app.getFilesDir(), "native_cp");
        write(new File(nativeDir, "libgame_cp.so"), 3);
        app.getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        lgame a = launch();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(null, a.getUnityPlayer());
        assertTrue(printed.has("native RowFileUtils.OodleDecompressFile " + new File(libs, "libgame_cp.so")
                + " " + new File(libs, "libgame.so")));
        assertEquals(a.getString(R.string.apk_broken_need_reinstall), dialogText());
    }
}
