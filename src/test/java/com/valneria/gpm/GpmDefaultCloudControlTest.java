package com.valneria.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** With the native side's default cloud control (empty) only GEM runs: init, device info, the script observers. */
public class GpmDefaultCloudControlTest {
    private static Console console;

    @BeforeClass
    public static void session() throws Exception {
        console = new Console(Collections.<String>emptyList(), Arrays.asList(
                "new gpm com.valneria.gpm.portal.GPMAgent", "mark before", "on gpm getApmInfo 1 false",
                "mark refused", "call host.ShadowGPMNativeHelper cc INIT=false",
                "on gpm initContext @context 1001 key1 true 0", "call host.ShadowGPMNativeHelper cc INIT=true",
                "mark init", "on gpm initContext @context 1001 key1 true 0", "wait 500",
                "mark info", "on gpm getDiskStorageAvailableSizeInKiB", "on gpm getApmInfo 1 false",
                "on gpm getApmInfo 8 false", "on gpm checkDCLSByQcc cfg1 qualcomm adreno",
                "mark scene", "on gpm markLevelLoad Main", "wait 500", "mark end"));
    }

    @Test
    public void initRefusedByCloudControlCanBeRetried() {
        assertTrue(console.part("refused", "init").contains("= 10003"));
        assertTrue(console.part("init", "info").contains("= 0"));
    }

    @Test
    public void initRunsGemAndLeavesApmOff() {
        List<String> part = console.part("init", "info");
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.nativeLogger 4 initContext ignored by APM"));
        assertTrue(part.toString(), part.contains("= 0"));
        // GEM's worker sends the init report
        assertTrue(console.all().contains("native GPMNativeHelper.createReportEvent gsdk_init"));
        assertTrue(!console.all().contains("native GPMNativeHelper.startNativeMonitoring"));
    }

    @Test
    public void deviceInfoAnswersOnlyAfterInit() {
        assertEquals("= -1", console.part("before", "refused").get(0));
        List<String> part = console.part("info", "scene");
        int i = 0;
        for (String line : part) {
            if (line.startsWith("= ")) {
                assertTrue(line, line.matches(i < 2 ? "= \\d+" : i == 2 ? "= [01]" : "= -1"));
                i++;
            }
        }
        assertEquals(4, i);
    }

    @Test
    public void observersHandTheGameStartToTheScripts() {
        List<String> part = console.part("scene", "end");
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.GPMOnLog [GPM]0__Start"));
        assertTrue(part.toString(), part.contains("native GPMNativeHelper.GPMOnFpsNotify 1|useDefaultValue|20|5|8|15|5000"));
    }
}
