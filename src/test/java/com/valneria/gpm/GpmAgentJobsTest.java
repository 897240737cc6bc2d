package com.valneria.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The engine's GPMAgent calls with the APM module switched on by cloud control, in one console session. */
public class GpmAgentJobsTest {
    private static Console console;

    @BeforeClass
    public static void session() throws Exception {
        List<String> in = new ArrayList<>();
        in.add(Console.CC);
        in.addAll(Arrays.asList(Console.INIT));
        in.addAll(Arrays.asList("mark repeat", "on gpm initContext @context 1001 key1 true 0",
                "mark qcc",
                "call host.ShadowGPMNativeHelper writeFile apm_qcc_finally \"version 3;cfg1 model .* 4\"",
                "on gpm checkDCLSByQcc cfg1 qualcomm adreno", "on gpm checkDCLSByQcc nope a b",
                "on gpm checkDCLSByQccSync cfg1 a b", "on gpm checkDCLSByString \"version 1;c2 * * 2\" c2 v r",
                "mark frame", "on gpm markLevelLoad Main", "wait 300",
                "on gpm saveFps 55.5 1 2 3 4 5 60 0 0 0 \"55,56\"", "on gpm saveGpuInfo Adreno640",
                "on gpm postCoordinates 1 2 3 4 5 6", "on gpm markLevelFin",
                "call com.valneria.gpm.portal.GPMAgent startUpFinish", "wait 500",
                "mark scene", "on gpm markLevelLoad Main", "on gpm beginTag t1", "on gpm endTag",
                "on gpm beginExtTag e1", "on gpm endExtTag e1", "on gpm markLevelPause", "on gpm markLevelContinue",
                "on gpm markLevelLoadCompleted", "wait 1500", "on gpm markLevelFin", "wait 500",
                "mark events", "on gpm postEvent evt1 \"{'k':'v'}\"", "on gpm postEvent 1 tagA",
                "on gpm enableApmStepEvent", "on gpm postStepEvent login 1 0 0 ok ext false true", "wait 500",
                "mark capture", "new sv android.view.SurfaceView @activity", "on activity setContentView $sv",
                "wait 300", "call com.valneria.gpm.utils.ScreenCapture captureNextFrame 80 1", "wait 1000",
                "mark monitors", "broadcast android.intent.action.BATTERY_CHANGED", "back", "wait 300",
                "mark settings", "on gpm setOpenId u1", "on gpm syncServerTime 1700000000000",
                "on gpm setQulaity 2 1", "on gpm setTargetFramerate 60", "on gpm getSDKVersion",
                "on gpm getErrorMsg 131", "on gpm SetLocalStrategy 0 false", "on gpm markLevelLoad A",
                "mark end", "on gpm getDiskStorageAvailableSizeInKiB"));
        console = new Console(Collections.<String>emptyList(), in);
    }

    private static boolean has(List<String> part, String regex) {
        for (String line : part) {
            if (line.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initStartsTheSessionAndTheApmMonitoringOnce() {
        assertTrue(console.part("repeat", "qcc").contains("= 10001"));
        List<String> all = console.all();
        assertTrue(has(all, "native GPMNativeHelper.initNativeSession 1001 839 \\S+ -?\\d+ 0 .*"));
        assertTrue(has(all, "native GPMNativeHelper.initNativeDeviceInfo .*"));
        assertTrue(all.contains("native GPMNativeHelper.createReportEvent gsdk_init"));
        assertTrue(all.contains("native GPMNativeHelper.startNativeMonitoring"));
    }

    @Test
    public void deviceClassIsJudgedFromTheRuleFile() {
        List<String> part = console.part("qcc", "frame");
        List<String> results = new ArrayList<>();
        for (String line : part) {
            if (line.startsWith("= ") && !line.startsWith("= /")) {
                results.add(line);
            }
        }
        assertEquals(Arrays.asList("= 4", "= -1003", "= 4", "= 2"), results);
    }

    @Test
    public void frameAndGpuDataReachTheSceneReport() {
        List<String> all = console.all();
        assertTrue(has(all, "native GPMNativeHelper.addSS \\d+ favg 55.5"));
        assertTrue(has(all, "native GPMNativeHelper.addSS \\d+ gpu_model Adreno640"));
        assertTrue(all.contains("native GPMNativeHelper.postCoordinates 1.0 2.0 3.0 4.0 5.0 6.0"));
        assertTrue(has(all, "native GPMNativeHelper.postStartUpTime \\d+ \\d+ true"));
        // the process's and the machine's memory in MB, as a device reports them
        for (String key : new String[]{"mem", "max_mem", "start_mem", "end_mem", "availmem", "totalmem"}) {
            assertTrue(key, has(all, "native GPMNativeHelper.addSS \\d+ " + key + " [1-9]\\d*"));
        }
    }

    @Test
    public void sceneMarksAndTagsGoToTheNativeSide() {
        List<String> part = console.part("scene", "events");
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 1 0 Main [0-9a-f-]{36}"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 11 0 t1 ?"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 13 0 t1 ?"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 15 0 e1 ?"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 16 0 e1 ?"));
        assertTrue(part.indexOf("native GPMNativeHelper.postPause 1") < part.indexOf("native GPMNativeHelper.postPause 2"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 2 0 Main ?"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.levelControl 3000\\d 3 0 Main ?"));
        assertTrue(console.all().contains("native GPMNativeHelper.createReportEvent gsdk_report_1"));
    }

    @Test
    public void eventsAndStepEventsAreReported() {
        List<String> part = console.part("events", "capture");
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.createReportEvent evt1"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.addSS \\d+ k v"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.addSS \\d+ xg .+"));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.postEvent 1 tagA"));
        // the step event goes out from the processing thread, the login report from GEM's worker
        assertTrue(has(console.all(), "native GPMNativeHelper.packetAndSendByTDM login 1 0 0 ok .* ext"));
        assertTrue(console.all().contains("native GPMNativeHelper.createReportEvent gsdk_report_login"));
    }

    @Test
    public void nextFrameIsCapturedAsAnImage() {
        assertTrue(has(console.all(), "native GPMNativeHelper.saveScreenCapturePng \\[[1-9]\\d* bytes\\]"));
    }

    @Test
    public void internalMonitorsPostMemoryTrafficBatteryAndBackground() {
        List<String> all = console.all();
        assertTrue(has(all, "native GPMNativeHelper.postPssValue [1-9]\\d* -?\\d+"));
        assertTrue(has(all, "native GPMNativeHelper.postNetTraffic .*"));
        assertTrue(has(console.part("monitors", "settings"), "native GPMNativeHelper.postBatteryInfo( -?\\d+){8}"));
        assertTrue(console.part("monitors", "settings").contains("native GPMNativeHelper.postFbStatus 4 paused APP"));
    }

    @Test
    public void freeDiskSpaceIsTheMachines() throws Exception {
        long machine = Files.getFileStore(Paths.get(System.getProperty("java.io.tmpdir"))).getUsableSpace() >> 10;
        long answer = Long.parseLong(Console.first(console.part("end", null), "= ").substring(2));
        assertEquals(machine, answer, 1 << 20); // within 1 GiB of what this machine has free now
    }

    @Test
    public void settingsAndQueriesAnswer() {
        List<String> part = console.part("settings", "end");
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.setOpenId u1"));
        assertTrue(part.toString(), has(part, "native GPMNativeHelper.syncServerTime 1700000000000 \\d+ 1"));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.setQuality 2 1"));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.setTargetFramerate 60"));
        assertTrue(part.toString(), part.contains("= 8.3.9.2.3.3"));
        assertTrue(part.toString(), part.contains("= InitContext, context is null"));
        int stop = part.indexOf("native GPMNativeHelper.nativeLogger 3 APM module stop");
        assertTrue(stop > 0);
        assertFalse(has(part.subList(stop, part.size()), "native GPMNativeHelper.levelControl .*"));
    }
}
