package com.valneria.gpm.qcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The device-class rule file: which rule decides, and the codes when it cannot. */
@RunWith(RobolectricTestRunner.class)
public class QccRulesTest {
    private static QccJudgerMultiVersion.QCCParam device() {
        QccJudgerMultiVersion.QCCParam p = new QccJudgerMultiVersion.QCCParam();
        p.manu = "acme";
        p.model = "phone x";
        p.gpuVendor = "qualcomm";
        p.gpuRenderer = "adreno (tm) 640";
        p.socPlat = "na";
        p.socHardware = "sm8150";
        return p;
    }

    private static Map<String, Integer> judge(String rules) {
        QccJudgerMultiVersion j = new QccJudgerMultiVersion();
        assertTrue(j.parseQccFile(new ByteArrayInputStream(rules.getBytes(StandardCharsets.UTF_8))));
        Map<String, Integer> out = new HashMap<>();
        j.judgeDclsBatch(device(), out);
        return out;
    }

    @Test
    public void firstMatchingRuleOfAConfigDecides() {
        Map<String, Integer> out = judge("version 7\n# comment\nhigh gpu_renderer ADRENO.*6\\d0 3;high * * 1\n"
                + "low model ^nope$ 5;low manu acme 2 # brand\nnone soc_hardware mt\\d+ 4");
        assertEquals(Integer.valueOf(3), out.get("high"));
        assertEquals(Integer.valueOf(2), out.get("low"));
        assertFalse(out.containsKey("none"));
    }

    @Test
    public void badRuleFailsTheWholeFile() {
        QccJudgerMultiVersion j = new QccJudgerMultiVersion();
        assertFalse(j.parseQccFile(new ByteArrayInputStream("version 2;a model x 1;b color red 2".getBytes())));
        assertEquals(-1008, j.getErrorCode());
        Map<String, Integer> out = new HashMap<>();
        j.judgeDclsBatch(device(), out);
        assertTrue(out.isEmpty());
        assertEquals(0, j.getQccVersion());
    }

    @Test
    public void handlersAnswerTheirErrorCodes() {
        QccHandlerString byString = new QccHandlerString(RuntimeEnvironment.getApplication(), null);
        assertEquals(-1008, byString.checkDCLSByString("a model [ 1", "a", "v", "r"));
        assertEquals(-1009, byString.checkDCLSByString("a model ^none$ 1", "a", "v", "r"));
        assertEquals(-1009, byString.checkDCLSByString("a * * 1", "b", "v", "r"));
        assertEquals(-1007, new QccHandlerSync(RuntimeEnvironment.getApplication(), "1001", null)
                .checkDCLSByQccSync("a", "v", "r"));
    }
}
