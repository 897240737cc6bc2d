package com.rallaria.pandora.srp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.rallaria.pandora.srp.util.RecordControllerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;

/** The branches and error paths the recording and editing jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordRulesTest extends RecordSession {
    private static final String STARTED = U + "{\"eventID\":1,\"errorCode\":1002,";

    private void startScreen() throws InterruptedException {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        assertTrue(ScreenRecordAssistant.startRecorder());
        pass(50);
    }

    @Test
    public void refusedConsentIsAnsweredAndTheRecorderIsFreeAgain() throws Exception {
        startScreen();
        consent(game.get(), Activity.RESULT_CANCELED);
        assertTrue(printed.has(u(1, -15, "permission request cancel by user")));
        assertTrue(ScreenRecordAssistant.startRecorder());
    }

    @Test
    public void shortRecordingIsRefusedAndALaterFailedStartIsStillAnswered() throws Exception {
        ScreenRecordAssistant.enableVerifyVideo(false);
        startScreen();
        consent(game.get(), Activity.RESULT_OK);
        await(STARTED);
        ScreenRecordAssistant.stopRecorder();
        await(u(2, -18, "duration less than 2000ms"));

        printed.clear();
        ShadowMediaCodecList.reset(); // no encoder any more: the next start fails
        startScreen();
        consent(game.get(), Activity.RESULT_OK);
        await(U + "{\"eventID\":1,\"errorCode\":1003,");
    }

    @Test
    public void videoWithoutItsLocationTagFailsVerification() throws Exception {
        startScreen();
        consent(game.get(), Activity.RESULT_OK);
        await(STARTED);
        pass(2600);
        ScreenRecordAssistant.stopRecorder();
        await(u(2, -21, "illegal files"));
    }

    @Test
    public void tooLittleDiskSpaceStopsBeforeTheConsent() throws Exception {
        ScreenRecordAssistant.setMinAvailableSpaceMB(999999);
        startScreen();
        assertTrue(printed.has(u(1, -19, "")));
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
    }

    @Test
    public void keptPermissionRecordsAgainWithoutAsking() throws Exception {
        ScreenRecordAssistant.enableMediaPermissionCache(true);
        startScreen();
        consent(game.get(), Activity.RESULT_OK);
        await(STARTED);
        ScreenRecordAssistant.stopRecorder();
        await(U + "{\"eventID\":2,");

        printed.clear();
        startScreen();
        await(STARTED);
        assertNull(shadowOf(game.get()).getNextStartedActivityForResult());
        ScreenRecordAssistant.stopRecorder();
    }

    @Test
    public void gameSurfaceFrameOffTheRenderThreadIsAnError() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.setCaptureSource(2);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        ScreenRecordAssistant.onPostRender();
        await(u(1, 1003, ""));
        ScreenRecordAssistant.stopRecorder();
    }

    @Test
    public void bitrateOfLevelOneLeavesTheSharedRenderContext() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.setShareRenderContext();
        ScreenRecordAssistant.setVideoBitrate(1, 2000000);
        ScreenRecordAssistant.setCaptureSource(1);
        ScreenRecordAssistant.startRecorder();
        await(STARTED);
        ScreenRecordAssistant.stopRecorder();
    }

    @Test
    public void transparentActivityLeavesAtOnceForOtherSources() {
        ScreenRecordAssistant.enableActivityLayer(true);
        ScreenRecordAssistant.setCaptureSource(1);
        ScreenRecordAssistant.startRecorder();
        ActivityController<RecordControllerActivity> layer = Robolectric.buildActivity(RecordControllerActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        assertTrue(layer.get().isFinishing());
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(layer.get()).getNextStartedActivityForResult()) != null) {
            assertTrue(asked.requestCode != 111);
        }
        ScreenRecordAssistant.stopRecorder();
    }

    @Test
    public void editsAnswerTheirInputChecks() throws Exception {
        ScreenRecordAssistant.initScreenRecord(game.get());
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.clipVideo(7, "[{\"timestamps\":[{\"start\":0,\"end\":4000}],\"speed\":1}]");
        assertTrue(printed.has(u(7, -2, "please invoke startRecord first")));
        ScreenRecordAssistant.clipVideo(7, "not json");
        assertTrue(printed.has(u(7, -1, "video edit info invalid")));
        ScreenRecordAssistant.clipVideo(-1, "[]");
        assertTrue(printed.has(u(3, -1, "video edit info invalid")));
        ScreenRecordAssistant.videoMerge(9, "", "a", "b");
        pass(50);
        assertTrue(printed.has(u(9, -2, "src path is empty")));
    }

    @Test
    public void resultsWithoutAListenerAreDropped() throws Exception {
        ScreenRecordAssistant.initScreenRecord(game.get());
        ScreenRecordAssistant.clipVideo(7, "not json");
        ScreenRecordAssistant.requestSDKPermission(7, "RECORD_AUDIO");
        game.get().onRequestPermissionsResult(2, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        ScreenRecordAssistant.moveVideoToAlbum(9, "Clips", "/no/such.mp4");
        pass(300);
        assertTrue(printed.lines().stream().noneMatch(l -> l.startsWith(U)));
    }

    @Test
    public void permissionAnswers() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        ScreenRecordAssistant.requestSDKPermission(7, "RECORD_AUDIO");
        pass(200);
        game.get().onRequestPermissionsResult(2, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        JSONObject denied = new JSONObject(new JSONObject(await(U + "{\"eventID\":7,").substring(U.length()))
                .getString("extraInfo"));
        assertFalse(denied.getBoolean("isGrant"));
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith(U + "{\"eventID\":7,\"errorCode\":-17,")));

        printed.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals(0, ScreenRecordAssistant.checkSDKPermission("RECORD_AUDIO"));
        ScreenRecordAssistant.requestSDKPermission(8, "RECORD_AUDIO");
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith(U + "{\"eventID\":8,\"errorCode\":0,")));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void md5ReadsOnlyTheEndsOfALargeFile() throws Exception {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "big.mp4");
        String paths = "{\"paths\":[\"" + video.getPath() + "\"]}";
        byte[] data = new byte[2000];
        String[] md5 = new String[4];
        int[] change = {-1, 1000, 0, 1999};
        for (int i = 0; i < 4; i++) {
            if (change[i] >= 0) {
                data[change[i]] = 1;
            }
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(data);
            }
            printed.clear();
            ScreenRecordAssistant.getVideoMd5(8, paths);
            md5[i] = new JSONObject(new JSONObject(await(U + "{\"eventID\":8,").substring(U.length()))
                    .getString("extraInfo")).getString(video.getPath());
        }
        assertEquals("a middle byte is not read", md5[0], md5[1]);
        assertFalse("the first byte is read", md5[1].equals(md5[2]));
        assertFalse("the last byte is read", md5[2].equals(md5[3]));
    }

    @Test
    public void lifecycleOfOtherActivitiesIsNotSent() {
        ScreenRecordAssistant.setScreenRecordListener(-1);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(printed.lines().stream().noneMatch(l -> l.startsWith(U)));
    }
}
