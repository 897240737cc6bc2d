package com.lanrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.List;

/** Job B-23: the voice SDK's audio listener reports routes to the native side and recovers from interruptions. */
@RunWith(RobolectricTestRunner.class)
public class AudioChangeListenerTest {
    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = app.getSystemService(AudioManager.class);

    private boolean waitFor(String line, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !printed.has(line); t += 50) {
            Thread.sleep(50);
        }
        return printed.has(line);
    }

    @Test
    public void routesGoToTheNativeSide() throws Exception {
        shadowOf(am).setOutputDevices(List.of(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        AudioChangeListener acl = AudioChangeListener.getInstance();
        acl.setContext(app);
        assertTrue(printed.has("native androidsdk.vxa_set_downmix_for_speakerphone_enabled true"));
        acl.registerAudioRouteChangeListeners();
        assertTrue(waitFor("native androidsdk.vxa_notify_audio_route_changed [Speakerphone] 1", 2000));
    }

    @Test
    public void aModeChangedByAnotherAppIsRecovered() throws Exception {
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        shadowOf(am).setAvailableCommunicationDevices(List.of(earpiece));
        am.setCommunicationDevice(earpiece);
        AudioChangeListener acl = AudioChangeListener.getInstance();
        acl.setContext(app);
        acl.registerAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
        acl.setAudioManagerMode(VxaAudioProcessingMode.Voice);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertTrue(LanrodexActivityLifecycleCallbacks.getInstance().isEnabled());
        assertFalse(waitFor("native androidsdk.vxa_recover_from_audio_interruption", 2500));

        am.setMode(AudioManager.MODE_NORMAL);
        assertTrue(waitFor("native androidsdk.vxa_recover_from_audio_interruption", 3000));
        acl.unregisterAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutACommunicationDeviceTheSpeakerIsSetAndAModeChangeRecovered() throws Exception {
        AudioChangeListener acl = AudioChangeListener.getInstance();
        acl.setContext(app);
        acl.registerAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
        acl.setAudioManagerMode(VxaAudioProcessingMode.Voice);
        acl.setSpeakerphoneEnabled(false);
        am.setMode(AudioManager.MODE_NORMAL);
        assertTrue(waitFor("native androidsdk.vxa_recover_from_audio_interruption", 3000));
        acl.unregisterAudioInterruptionListener();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
