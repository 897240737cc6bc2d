package com.rallaria.pandora.srp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.rallaria.pandora.srp.sdk.RecordCallback;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.ui.dialog.RecordDialog;
import com.rallaria.pandora.srp.util.RecordControllerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.MediaStoreProvider;
import host.ShadowMMCodecSdk;

/** The screen-recording jobs, each from the engine's calls on the started program to its result. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordJobsTest extends RecordSession {
    private static final String STARTED = U + "{\"eventID\":1,\"errorCode\":1002,";
    private static final String SAVED = U + "{\"eventID\":2,\"errorCode\":1000,";

    @Test
    public void lifecycleEventsGoToTheEngineUntilSwitchedOff() {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        game.pause().stop();
        assertTrue(printed.has(u(5, 3, "onActivityPaused")));
        assertTrue(printed.has(u(5, 4, "onActivityStopped")));

        printed.clear();
        ScreenRecordAssistant.setLifeCycleBroadcastEnable(false);
        game.restart().start().resume();
        assertTrue(printed.lines().stream().noneMatch(l -> l.startsWith(U)));
    }

    @Test
    public void resultsGoToTheListenerLastSet() throws Exception {
        String probe = "{\"paths\":[]}";
        ScreenRecordAssistant.setScreenRecordListener(5);
        ScreenRecordAssistant.getVideoMd5(8, probe);
        await("native ScreenRecordAssistant.nativeOnRecordResult 8 0 [] 5");

        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.getVideoMd5(8, probe);
        await(u(8, 0, "[]"));

        List<String> got = new ArrayList<>();
        ScreenRecordAssistant.setScreenRecordListener((e, c, x) -> got.add(e + " " + c + " " + x));
        ScreenRecordAssistant.getVideoMd5(8, probe);
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            pass(10);
        }
        assertEquals("[8 0 []]", got.toString());

        ScreenRecordAssistant.setScreenRecordListenerForPelroNix();
        ScreenRecordAssistant.getVideoMd5(8, probe);
        await("native PxNative.pxPostMessage 8 0 []");
    }

    @Test
    public void screenRecordingRunsThroughConsentAndTheBoundService() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.enableVerifyVideo(false);
        assertTrue(ScreenRecordAssistant.startRecorder());
        pass(50);
        consent(game.get(), Activity.RESULT_OK);
        await(STARTED);
        assertTrue(ScreenRecordAssistant.isRecording());
        pass(2600);
        ScreenRecordAssistant.stopRecorder();

        File video = new File(dest(await(SAVED)));
        assertTrue(video.isFile());
        assertEquals("GameJoyRecorder", video.getParentFile().getName());
        assertTrue(video.getName(), video.getName().matches("PSR_\\d{17}\\.mp4"));
    }

    @Test
    public void renderTextureRecordingNeedsNoConsent() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.setCaptureSource(1);
        ScreenRecordAssistant.setShareRenderContext();
        ScreenRecordAssistant.setCaptureTexture(7, 1280, 720);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        for (int i = 0; i < 3; i++) {
            ScreenRecordAssistant.onPostRender();
        }
        pass(2600);
        ScreenRecordAssistant.stopRecorder();
        assertTrue(new File(dest(await(SAVED))).isFile());
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
    }

    @Test
    public void gameSurfaceRecording() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.enableVerifyVideo(false);
        ScreenRecordAssistant.setCaptureSource(2);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        pass(2600);
        ScreenRecordAssistant.stopRecorder();
        assertTrue(new File(dest(await(SAVED))).isFile());
    }

    @Test
    public void nativeEncoderVariantHandsTheScreenToTheNativeSide() throws Exception {
        ScreenRecordAssistant.enableHighPerformance(true);
        ScreenRecordAssistant.initScreenRecord(game.get());
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.startRecorder();
        consent(game.get(), Activity.RESULT_OK);
        String start = await("native ScreenRecordMgr.nativeStartRecord ");
        assertTrue(start, start.matches(".* \\d+ \\d+ \\d+ .*/GameJoyRecorder/PSR_\\d{17}\\.mp4 false"));
        ScreenRecordAssistant.stopRecorder();
        await("native ScreenRecordMgr.nativeStopRecord");
    }

    @Test
    public void recordingThroughTheTransparentActivity() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.enableVerifyVideo(false);
        ScreenRecordAssistant.enableActivityLayer(true);
        ScreenRecordAssistant.startRecorder();
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RecordControllerActivity> layer =
                Robolectric.buildActivity(RecordControllerActivity.class, started).setup();
        pass(50);
        consent(layer.get(), Activity.RESULT_OK);
        assertTrue(layer.get().isFinishing());
        await(STARTED);
        pass(2600);
        ScreenRecordAssistant.stopRecorder();
        assertTrue(new File(dest(await(SAVED))).isFile());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void recordingSettingsShapeTheVideoEncoder() throws Exception {
        List<MediaFormat> formats = new ArrayList<>();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface s, android.media.MediaCrypto c,
                            int flags) {
                        formats.add(format);
                    }
                }));
        ScreenRecordAssistant.setVideoQuality(2, 360);
        ScreenRecordAssistant.setVideoBitrate(2, 3000000);
        ScreenRecordAssistant.setFrameRate(50);
        assertEquals("[640, 360]", java.util.Arrays.toString(ScreenRecordAssistant.getVideoQuality()));

        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.setCaptureSource(2);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        ScreenRecordAssistant.stopRecorder();
        MediaFormat f = formats.get(0);
        assertEquals(640, f.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(360, f.getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(3000000, f.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(50, f.getInteger(MediaFormat.KEY_FRAME_RATE));
        assertEquals(android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, f.getInteger(MediaFormat.KEY_PROFILE));

        ScreenRecordAssistant.setWwiseListenerStatus(true);
        assertTrue(printed.has("native MMCodecSdk.SetWwiseListenerStatus true"));
    }

    @Test
    public void floatingButtonRecordsAManualClip() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.enableVerifyVideo(false);
        ScreenRecordAssistant.showRecorderDialog(0.9f, 0.5f);
        pass(300);
        assertTrue(printed.has(u(1, 1005, "float record dialog showed")));
        assertTrue(ScreenRecordAssistant.isRecorderDialogShow());

        click("record_layout");
        click("btn_videomanager");
        assertTrue(printed.has(u(4, 0, "")));
        click("btn_record");
        consent(game.get(), Activity.RESULT_OK);
        await(STARTED);
        pass(2600);
        click("record_layout");
        String saved = dest(await(U + "{\"eventID\":2,\"errorCode\":1000,\"extraInfo\":\"{\\\"type\\\":2,"));
        assertFalse(saved, saved.contains("TMP"));
        assertTrue(new File(saved).isFile());
        assertTrue(ScreenRecordAssistant.getRecorderDialogPositionPercent().startsWith("{\"x\":"));

        ScreenRecordAssistant.closeRecorderDialog();
        assertFalse(ScreenRecordAssistant.isRecorderDialogShow());
    }

    @Test
    public void aFinishedRecordDialogIsReplacedWhenShownAgain() throws Exception {
        ScreenRecordAssistant.showRecorderDialog(0.9f, 0.5f);
        pass(300);
        SrpUIController.getInstance().getRecordDialog().finish();
        assertFalse(ScreenRecordAssistant.isRecorderDialogShow());
        SrpUIController.getInstance().showRecordDialog(game.get(), false);
        pass(300);
        assertTrue(ScreenRecordAssistant.isRecorderDialogShow());
        ScreenRecordAssistant.closeRecorderDialog();
    }

    @Test
    public void recordDialogShowsEncodingAfterRecordingSetFromAnotherThread() throws Exception {
        ScreenRecordAssistant.showRecorderDialog(0.9f, 0.5f);
        pass(300);
        RecordDialog dialog = SrpUIController.getInstance().getRecordDialog();
        Thread t = new Thread(() -> { dialog.startRecord(); dialog.startEncoding(); });
        t.start();
        t.join();
        pass(100);
        assertEquals(game.get().getString(R.string.psr_encoding_tips), ((TextView) dialog.findViewById(R.id.txt_status)).getText().toString());
        ScreenRecordAssistant.closeRecorderDialog();
    }

    @Test
    public void runtimePermissionIsAskedAndAnswered() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        assertEquals(-17, ScreenRecordAssistant.checkSDKPermission("RECORD_AUDIO"));
        ScreenRecordAssistant.requestSDKPermission(7, "RECORD_AUDIO");
        pass(200);
        Host.answerPermissions(game.get(), new int[]{-1});
        assertFalse(new JSONObject(extra(await(U + "{\"eventID\":7,"))).getBoolean("isGrant"));

        ScreenRecordAssistant.requestSDKPermission(8, "RECORD_AUDIO");
        pass(200);
        Host.answerPermissions(game.get(), new int[]{0});
        JSONObject extra = new JSONObject(extra(await(U + "{\"eventID\":8,")));
        assertEquals("RECORD_AUDIO", extra.getString("permission"));
        assertTrue(extra.getBoolean("isGrant"));
        assertEquals(0, ScreenRecordAssistant.checkSDKPermission("RECORD_AUDIO"));
    }

    @Test
    public void highlightClipIsCutFromTheRecording() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.setCaptureSource(2);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        ScreenRecordAssistant.stopRecorder();

        ScreenRecordAssistant.clipVideo(7,
                "[{\"timestamps\":[{\"start\":0,\"end\":4000},{\"start\":0,\"end\":1000}],\"speed\":1}]");
        String cut = await("native MMCodecSdk.VideoCutMerge 1 ");
        assertTrue(cut, cut.matches(".*PSR_\\d{17}\\.mp4\u2192.*/5_\\d{17}_0\\.mp4 \\[0-4000,null\\]"));
        ShadowMMCodecSdk.cutStatus(0, 100);
        await(u(7, 0, "{\\\"speed\\\":100}"));

        VideoCutAudioInfo[] kept = ReflectionHelpers.getStaticField(ShadowMMCodecSdk.class, "kept");
        String clip = kept[0].destVideoPath;
        new FileOutputStream(clip).close();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        RecordCallback callback = ReflectionHelpers.getStaticField(ShadowMMCodecSdk.class, "callback");
        callback.onVideoTime(new long[][]{{0, 0}}, new long[][]{{4000, 0}}, kept);
        String line = await(U + "{\"eventID\":7,\"errorCode\":0,\"extraInfo\":\"[");
        JSONObject info = new JSONArray(new JSONObject(line.substring(U.length())).getString("extraInfo"))
                .getJSONObject(0);
        assertEquals(clip, info.getString("localVideoPath"));
        assertEquals(4.0, info.getDouble("duration"), 0);
    }

    @Test
    public void videoInfoMd5AndCoverOfAFile() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("not really a video".getBytes());
        }
        String path = video.getPath();
        String paths = new JSONObject().put("paths", new JSONArray().put(path)).toString();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12345");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

        ScreenRecordAssistant.getVideoMd5(8, paths);
        JSONObject md5 = new JSONObject(extra(await(U + "{\"eventID\":8,")));
        byte[] head = new byte[512];
        System.arraycopy("not really a video".getBytes(), 0, head, 0, 18);
        assertEquals(com.rallaria.pandora.srp.util.SecurityUtil.encrypt(head), md5.getString(path));

        printed.clear();
        ScreenRecordAssistant.getVideoInfo(8, paths);
        JSONObject info = new JSONArray(extra(await(U + "{\"eventID\":8,"))).getJSONObject(0);
        assertEquals(12.345, info.getDouble("duration"), 1e-9);
        assertEquals(video.length(), info.getLong("size"));

        printed.clear();
        ScreenRecordAssistant.generateVideoCover(8, paths);
        String cover = new JSONArray(extra(await(U + "{\"eventID\":8,"))).getJSONObject(0).getString(path);
        assertTrue(cover, cover.matches(".*/IMG/\\d{17}_200x150\\.png"));
        assertTrue(new File(cover).isFile());
    }

    @Test
    public void galleryTakesTheVideoAndGivesItBack() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String row = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1").toString();

        ScreenRecordAssistant.moveVideoToAlbum(9, "Clips", video.getPath());
        await(u(9, 0, row.replace("/", "\\/")));
        Path copy = Paths.get(ScreenRecordAssistant.getFilePathFromUri(row));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy));
        assertTrue(Files.isSameFile(copy, Paths.get("/proc/self/fd/" + ScreenRecordAssistant.getFdFromUri(row))));

        ScreenRecordAssistant.deleteVideoByAlbum(9, "Clips", row);
        assertTrue(printed.has(u(9, 0, "deleteVideoByAlbum")));
        assertFalse(Files.exists(copy));
        assertEquals("", ScreenRecordAssistant.getFilePathFromUri(row));
        assertEquals(-1, ScreenRecordAssistant.getFdFromUri(row));
        assertEquals("/x/y.mp4", ScreenRecordAssistant.getFilePathFromUri("file:///x/y.mp4"));
    }

    @Test
    public void deviceAndDiskInfo() throws Exception {
        JSONObject device = new JSONObject(ScreenRecordAssistant.getDeviceInfo());
        assertEquals(35, device.getInt("SystemVersion"));
        assertEquals("d30340f2", device.getString("SdkVersion"));

        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 3 << 16, 3 << 16);
        assertEquals(768, ScreenRecordAssistant.getFreeDiskSpace()); // 196608 free blocks of 4096 bytes
    }

    @Test
    public void frameSoonAfterAKeptFrameIsDropped() throws Exception {
        ScreenRecordAssistant.isNeedToDropFrame(30);
        pass(40);
        assertFalse(ScreenRecordAssistant.isNeedToDropFrame(30));
        assertTrue(ScreenRecordAssistant.isNeedToDropFrame(30));
    }

    private static String extra(String line) throws Exception {
        return new JSONObject(line.substring(U.length())).getString("extraInfo");
    }

    /** Clicks the view with this id name in the shown windows, the last added first, as the user would. */
    private static void click(String name) throws InterruptedException {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                v.performClick();
                pass(100);
                return;
            }
        }
        throw new AssertionError("no view " + name);
    }
}
