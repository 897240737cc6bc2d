package com.valneria.gpm.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.valneria.gpm.cloudcontrol.GemCCStrategy;
import com.valneria.gpm.gem.base.sys.BatteryListener;
import com.valneria.gpm.gem.base.sys.NetStatHelper;
import com.valneria.gpm.gem.core.login.LoginEvent;
import com.valneria.gpm.gem.core.login.LoginEventHub;
import com.valneria.gpm.gem.core.speed.SpeedTestManager;
import com.valneria.gpm.gem.core.speed.SpeedTestStatTask;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.reporter.TDMReportExecStatusHelper;
import com.valneria.gpm.utils.DeviceInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Login stage timing, the UDP delay probe and the interface counters GEM reports. */
@RunWith(RobolectricTestRunner.class)
public class GemRulesTest {
    @Test
    public void loginStagesCountFromThePreviousStageUntilTheFlowIsReset() {
        LoginEvent.init();
        LoginEventHub hub = new LoginEventHub();
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        hub.put("login", new LoginEvent("login", 1, true, false, "a", false));
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        hub.put("login", new LoginEvent("login", 2, true, false, "b", false));
        List<LoginEvent> first = hub.consumeAll("login");
        assertEquals(100, first.get(0).delayFromLastStage);
        assertEquals(40, first.get(1).delayFromLastStage);
        assertSame(first.get(1), hub.getLastEvent("login"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(7));
        hub.put("login", new LoginEvent("login", 3, true, true, "c", false));
        assertEquals(7, hub.consumeAllAndReset("login").get(0).delayFromLastStage);
        assertNull(hub.getLastEvent("login"));
        assertTrue(hub.getAllEventCategory().isEmpty());
    }

    @Test
    public void batteryIsStillHeardAfterAScreenOverTheGameCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        GemModule gem = new GemModule("GEM", "1001", new GemCCStrategy(), TDMReportExecStatusHelper.getInstance(),
                SessionState.getInstance(), new DeviceInfoHelper(app, "1.0"));
        gem.setContext(app);
        assertEquals(0, gem.initContext("1001", "key1", false));
        game.pause();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause();
        game.resume();
        screen.stop().destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        ShadowLooper.idleMainLooper();
        assertEquals(42, BatteryListener.getBatteryListenerLevel());
    }

    @Test
    public void udpProbeKeepsDelaysAndLosses() throws Exception {
        assertSame(SpeedTestStatTask.HAVE_NOT_STARTED, SpeedTestManager.getUdpSpeedTestStatTask("", 7));
        try (final DatagramSocket echo = new DatagramSocket(0)) {
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (Exception ignored) {
                    // the test fails on the missing answer
                }
            });
            t.start();
            SpeedTestStatTask task = SpeedTestManager.getUdpSpeedTestStatTask("127.0.0.1", echo.getLocalPort());
            task.run();
            t.join();
            task.run();
            assertEquals(2, task.getSpeedTestResultList().size());
            assertEquals(Short.valueOf((short) -1), task.getSpeedTestResultList().get(1));
            assertEquals(1, task.getDelayList().size());
            assertTrue(task.getCurAvgDelay() >= 0);
        }
    }

    @Test
    public void interfaceCountersAreSummedAndDiffed() throws Exception {
        java.io.File f = java.io.File.createTempFile("dev", ".txt");
        java.nio.file.Files.write(f.toPath(), Arrays.asList(
                "Inter-|   Receive                            |  Transmit",
                " face |bytes    packets errs drop fifo frame compressed multicast|bytes packets errs drop fifo colls carrier compressed",
                "    lo: 100 1 0 0 0 0 0 0 100 1 0 0 0 0 0 0",
                "wlan0: 1000 10 1 2 0 0 0 0 2000 20 3 4 0 0 0 0",
                "wlan1: 1000 5 0 0 0 0 0 0 2000 5 0 0 0 0 0 0",
                "rmnet_data0: 1 7 0 1 0 0 0 0 1 8 0 2 0 0 0 0"));
        java.lang.reflect.Method parse = NetStatHelper.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        NetStatHelper.DevNetStat s = (NetStatHelper.DevNetStat) parse.invoke(null, f.getPath());
        assertEquals(15, s.wlan_rcv_packets);
        assertEquals(25, s.wlan_snd_packets);
        assertEquals(2, s.wlan_rcv_drops);
        assertEquals(3, s.wlan_snd_errs);
        assertEquals(8, s.rmnet_snd_packets);
        assertEquals(2, s.rmnet_snd_drops);
        assertEquals(15, NetStatHelper.getNetStatDiff(s, null).wlan_rcv_packets);
        assertEquals(0, NetStatHelper.getNetStatDiff(s, s).rmnet_snd_packets);
        assertEquals(0, ((NetStatHelper.DevNetStat) parse.invoke(null, f.getPath() + ".none")).wlan_rcv_packets);
    }
}
