package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: mobile and router QoS hand the guaranteed addresses to the carrier and router services. */
@RunWith(RobolectricTestRunner.class)
public class QosControllerTest {
    private Context context;

    @Before
    public void start() {
        context = Mna.start();
        MobileQosEngine.calls.clear();
        RouterQosEngine.calls.clear();
        Config.load("{qosSwitchOn:true, routerPort:0}");
    }

    @Test
    public void mobileQosGuaranteesTheLocalAddress() throws Exception {
        QosController.scheduleMobileQos(1, 3);
        Mna.await(() -> !MobileQosEngine.calls.isEmpty());
        assertTrue(MobileQosEngine.calls.get(0), MobileQosEngine.calls.get(0).endsWith(" [0.0.0.0]"));

        Config.load("{qosSwitchOn:false}");
        QosController.startFourGQos(new JumpValuesInfo(true));
        assertEquals(1, MobileQosEngine.calls.size());
    }

    @Test
    public void routerQosRunsOnlyOnWifiWithARouterPort() {
        GlobalState2.setIpList(Arrays.asList("10.0.0.5"));
        GlobalState2.setLocalNet(7);
        Config.load("{routerPort:8080}");
        assertNull(QosController.startRouterQos(0));
        assertTrue(RouterQosEngine.calls.isEmpty());

        Mna.wifiActive(context);
        assertNull(QosController.startRouterQos(-1));
        assertTrue(RouterQosEngine.calls.isEmpty());
        QosController.startRouterQos(0);
        assertEquals(Arrays.asList("native RouterQosEngine.start 8080", "native RouterQosEngine.startWithIps [10.0.0.5:7]"),
                RouterQosEngine.calls);
        assertEquals(-100, QosController.getRouterQosValue());
    }

    @Test
    public void reportJsonCarriesEveryField() throws Exception {
        QosReport report = new QosReport("a", "1", 4, "o", 30, 1, 3, 0.5, 1.5, "c", -80, 10, -90, -10, "1,2", 9L, 5, 1);
        JSONObject json = new JSONObject(report.toJsonString());
        assertEquals("", json.getString("cppvalue"));
        assertEquals("a o c 1,2", json.getString("appid") + " " + json.getString("openId") + " " + json.getString("pcellid") + " " + json.getString("delays"));
        assertEquals(-80, json.getInt("dbm"));
        assertEquals(1.5, json.getDouble("gpslon"), 0);
        assertEquals(19, json.length());
        assertEquals("", new QosReport("a", "1", 4, "o", 30, 1, 3, Double.NaN, 0, "c", 0, 0, 0, 0, "", 0, 0, 0).toJsonString());
    }
}
