package com.valneria.gpm.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.tencent.lolm.Printed;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.receiver.ReceiverMgr;
import com.valneria.gpm.stepevent.StepEventPortal;
import com.valneria.gpm.utils.DeviceInfoHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The collectors' lifecycle, the version check, the battery post and the step-event timing. */
@RunWith(RobolectricTestRunner.class)
public class ApmRulesTest {
    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    /** An observer that records each lifecycle call it gets. */
    private static ActivityStatusChangedInterface recording(List<String> calls) {
        return new ActivityStatusChangedInterface() {
            @Override
            public void backgroud() {
                calls.add("background");
            }

            @Override
            public void foreground() {
                calls.add("foreground");
            }

            @Override
            public void onDestroy() {
                calls.add("destroy");
            }
        };
    }

    @Test
    public void collectorsFollowTheAppToTheBackgroundAndBack() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        List<String> calls = new ArrayList<>();
        LifeCycleMgr.registerLifeCycle(app, Collections.singletonList(recording(calls)));
        first.pause().stop();
        first.restart().resume();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop();
        assertEquals(List.of("background", "foreground", "background"), calls);
        second.destroy();
        first.destroy();
        assertEquals("destroy", calls.get(calls.size() - 1));
        assertEquals(1, Collections.frequency(calls, "destroy"));
    }

    @Test
    public void aSecondScreenOverTheFirstIsNoTripToTheBackground() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        List<String> calls = new ArrayList<>();
        LifeCycleMgr.registerLifeCycle(app, Collections.singletonList(recording(calls)));
        first.pause();
        Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void levelMarksNeedNoSamplerWhenEveryIntervalIsOff() throws Exception {
        APMCCStrategy off = new APMCCStrategy(false, app);
        for (String interval : new String[] {"mPssIntervals", "mBatteryIntervals", "mNetTrafficIntervals"}) {
            Field f = APMCCStrategy.class.getDeclaredField(interval);
            f.setAccessible(true);
            f.setInt(off, 0);
        }
        Routine routine = new Routine(app, off, "brand");
        routine.start();
        routine.markLevel();
        routine.backgroud();
        routine.foreground();
        routine.markLevelContinue();
    }

    @Test
    public void versionCountsAsUpdatedOnFirstRunAndOnChange() {
        DeviceInfoHelper info = new DeviceInfoHelper(app, "1.0");
        assertTrue(new VersionUpdateChecker(app, info).isVersionUpdated());
        assertFalse(new VersionUpdateChecker(app, info).isVersionUpdated());
        info.mAppBuildVersion++;
        assertTrue(new VersionUpdateChecker(app, info).isVersionUpdated());
    }

    @Test
    public void batteryBroadcastIsPostedInTheNativeOrder() {
        new ReceiverMgr().registerStatusReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 2)
                .putExtra(BatteryManager.EXTRA_HEALTH, 3).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900).putExtra(BatteryManager.EXTRA_TEMPERATURE, 310)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(printed.lines().toString(), printed.has("native GPMNativeHelper.postBatteryInfo 2 3 40 100 1 3900 310 0"));
        assertEquals(3900, ApmInfoMgr.getInstance().getInfo(app, ApmInfoMgr.ApmInfoType.Voltage.ordinal(), true));
    }

    @Test
    public void stepSpanCountsFromTheCategorysPreviousStep() throws Exception {
        SessionState session = SessionState.getInstance();
        StepEventPortal portal = new StepEventPortal(app, session);
        portal.postStepEvent("login", 1, 0, 0, "a", "x");
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        portal.postStepEvent("login", 2, 0, 0, "b", "x");
        portal.postStepEvent("pay", 1, 0, 0, "c", "x");
        for (int i = 0; i < 200 && !printed.lines().toString().contains(" c "); i++) {
            Thread.sleep(10);
        }
        List<String> spans = new ArrayList<>();
        for (String line : printed.lines()) {
            if (line.startsWith("native GPMNativeHelper.packetAndSendByTDM ")) {
                String[] f = line.split(" ");
                spans.add(f[2] + " " + f[9]);
            }
        }
        assertEquals(List.of("login 0", "login 250", "pay 0"), spans);
    }
}
