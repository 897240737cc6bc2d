package com.belmeno.tgpatask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The network-diagnosis jobs, as the engine's scripts run them, against the local test server. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager tm = TransceiverManager.getInstance();
    private final Calls calls = new Calls();
    private TestServer server;

    /** The engine's callbacks: every answer kept as text. */
    static class Calls implements VmpCallback, NetworkInfoCallback {
        final List<String> got = Collections.synchronizedList(new ArrayList<>());

        @Override
        public int notifySystemInfo(String json) {
            got.add(json);
            return 0;
        }

        @Override
        public void notifyDelayInfo(ArrayList<NetworkInfo> infos) {
            got.add("delay " + infos.get(0).generateResult() + " " + infos.get(0).generateDetail());
        }

        @Override
        public void notifyBandwidth(String json) {
            got.add(json);
        }

        String first(String part) {
            synchronized (got) {
                for (String s : got) {
                    if (s.contains(part)) {
                        return s;
                    }
                }
            }
            return null;
        }

        int count(String part) {
            int n = 0;
            synchronized (got) {
                for (String s : got) {
                    n += s.contains(part) ? 1 : 0;
                }
            }
            return n;
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    String awaitCall(String part) throws InterruptedException {
        await(() -> calls.first(part) != null);
        return calls.first(part);
    }

    String awaitRequest(String part) throws InterruptedException {
        await(() -> request(part) != null);
        return request(part);
    }

    private String request(String part) {
        for (String r : server.requests()) {
            if (r.contains(part)) {
                return r;
            }
        }
        return null;
    }

    /** The console's INIT: base config, callback, init against the test server. */
    @Before
    public void init() throws Exception {
        server = TestServer.start(0);
        tm.setTaskConfig("{'ldns':false}");
        tm.registerCallback(calls);
        tm.init("u1", "127.0.0.1:" + server.port, app);
        await(() -> tm.getControlConfig().getTaskAvailable());
    }

    @Test
    public void initFetchesCloudControlAndReportsInit() throws Exception {
        assertTrue(awaitRequest("POST /cloudctrl/cloud_ctrl ").contains("sdk_type=task&plat_type=Android"));
        awaitRequest("\"event\":\"init\"");
        assertEquals("1.3.6.1", tm.getVersion());
    }

    @Test
    public void startRunsEveryCloudTaskAndReportsIt() throws Exception {
        File log = new File(FileUtil.getExFileDir(app), "logs/a.log");
        FileUtil.saveFile(log.getPath(), "line 1\n");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // a device's date
        log.setLastModified(ShadowSystem.currentTimeMillis()); // written now by the clock the code reads

        assertEquals(0, tm.start());
        awaitRequest("\"event\":\"signal\"");
        assertEquals("{\"signalpipe\":\"hello\"}", awaitCall("signalpipe"));
        assertTrue(server.requests().toString(), awaitRequest("\"event\":\"ping\"").contains("\"rece_pkg\":\"3\""));
        assertTrue(awaitRequest("\"protocol\":\"UDP\"").contains("\"rece_pkg\":\"3\""));
        assertTrue(awaitRequest("\"protocol\":\"TCP\"").contains("\"rece_pkg\":\"3\""));
        JSONObject httpboce = new JSONObject(awaitRequest("\"event\":\"httpboce\"").split(" ", 3)[2]).getJSONObject("data");
        assertEquals(httpboce.getString("src_md5"), httpboce.getString("dst_md5"));
        assertTrue(awaitRequest("\"event\":\"tracert\"").contains("\"trace_info\":\"1 127.0.0.1 "));
        assertTrue(awaitRequest("\"event\":\"syslog\"").contains("\"event_code\":\"21\""));
        assertTrue(awaitRequest("\"event_type\":\"log\"").contains("\"event_code\":\"0\""));
        awaitRequest("PUT /upload/log.zip");
        awaitRequest("PUT /upload/log2_1.zip");
        assertEquals(0, tm.stop());
    }

    @Test
    public void localTasksAnswerThroughTheCallback() throws Exception {
        tm.localTaskApi("{'type':'TASK','cmd':'PING','param':{'host':'127.0.0.1','count':'3'}}");
        JSONObject ping = new JSONObject(awaitCall("\"cmd\":\"PING\"")).getJSONObject("localTaskApi");
        assertEquals(0, ping.getInt("code"));
        assertEquals("3", ping.getJSONObject("data").getString("rece_pkg"));

        tm.localTaskApi("{'type':'TASK','cmd':'UDP','param':{'host':'127.0.0.1','port':'40000','content':'hello'}}");
        assertTrue(awaitCall("\"cmd\":\"UDP\"").contains("\"raw_response\":\"hello \""));

        tm.localTaskApi("{'type':'TASK','cmd':'DNS','param':{}}");
        assertTrue(awaitCall("\"cmd\":\"DNS\"").contains("\"code\":28"));

        File file = new File(app.getFilesDir(), "upload.txt");
        FileUtil.saveFile(file.getPath(), "upload me");
        tm.localTaskApi("{'type':'TASK','cmd':'LOG','param':{'filename':'" + file.getPath() + "'}}");
        assertTrue(awaitCall("\"cmd\":\"LOG\"").contains("\"code\":0"));
        assertNotNull(request("PUT /upload/f.zip"));

        tm.localTaskApi("{'type':'TASK','cmd':'COUTOMEPIPE','param':{'cmdId':'0x02'}}");
        assertTrue(awaitCall("\"cmd\":\"COUTOMEPIPE\"").contains("cmdId\\\":\\\"0x02"));

        tm.localTaskTapd("{'type':'TASK','cmd':'TAPD','param':{'filename':'" + file.getPath() + "'}}");
        assertTrue(awaitCall("\"cmd\":\"TAPD\"").contains("\"code\":0"));
        assertTrue(awaitRequest("/task/upload_tapd_file").contains("encrypted_key"));

        tm.localTaskTapd("{'type':'TASK','cmd':'TAPDOPTION','param':{}}");
        assertTrue(awaitCall("\"cmd\":\"TAPDOPTION\"").contains("\"options\":[\"bug\",\"story\"]"));
    }

    @Test
    public void localPingMonitorSendsRoundsUntilStopped() throws Exception {
        String start = "{'type':'MONITOR','cmd':'PING','action':'start','param':{'ipList':'127.0.0.1','freq':'1000','size':'32'}}";
        tm.localTaskApi(start);
        await(() -> calls.count("[") >= 2);
        tm.localTaskApi(start.replace("start", "stop"));
        Thread.sleep(300);
        int rounds = calls.got.size();
        Thread.sleep(500);
        assertEquals(rounds, calls.got.size());
    }

    @Test
    public void aStoppedPingMonitorStartsAgainWithItsOwnEntries() throws Exception {
        String start = "{'type':'MONITOR','cmd':'PING','action':'start','param':{'ipList':'127.0.0.1','freq':'200','size':'32'}}";
        tm.localTaskApi(start);
        await(() -> calls.count("[") >= 1);
        tm.localTaskApi(start.replace("start", "stop"));
        tm.localTaskApi(start);
        calls.got.clear();
        await(() -> calls.count("[") >= 2);
        tm.localTaskApi(start.replace("start", "stop"));
        assertEquals(calls.got.toString(), 0, calls.count(", "));
    }

    @Test
    public void aPingMonitorEntryWithAOneDigitPortIsMeasured() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // a device's date: an entry never measured reads -1
        String start = "{'type':'MONITOR','cmd':'PING','action':'start','param':{'ipList':'127.0.0.1:7','freq':'200','size':'32'}}";
        tm.localTaskApi(start);
        try {
            await(() -> calls.count("[") > calls.count("[-1]"));
        } finally {
            tm.localTaskApi(start.replace("start", "stop"));
        }
    }

    @Test
    public void aUdpMonitorWithBadHexContentIsRefused() throws Exception {
        tm.localTaskApi("{'type':'MONITOR','cmd':'UDP','action':'start','param':{'host':'127.0.0.1','port':'40000','content':'*#9527#zz'}}");
        awaitCall("\\\"code\\\":" + ErrorCode.ERROR_PARAM_TASK_INVALID.getKey() + ",");
    }

    @Test
    public void aTapdTemplateQueryThatGetsNoAnswerStillAnswersTheGame() throws Exception {
        tm.getBaseConfig().setHost("127.0.0.1:1");
        tm.localTaskTapd("{'type':'TASK','cmd':'TAPDTEMP','param':{'testerName':'t'}}");
        assertTrue(awaitCall("\"cmd\":\"TAPDTEMP\"").contains("\"code\":\"-1\""));
    }

    @Test
    public void qosIsRefusedOffMobileAndTheLocalMonitorRunsUntilStopped() throws Exception {
        tm.startQos("127.0.0.1");
        tm.localTaskApi("{'type':'TASK','cmd':'QOS','action':'start','param':{'ip':'127.0.0.1'}}");
        assertTrue(awaitCall("\"cmd\":\"QOS\"").contains("\"code\":\"14\""));
        tm.stopQos("");
        assertTrue(awaitCall("qosInfo").contains("\"qosState\":false"));
        assertNull(request("/enq/startQos"));

        assertEquals(0, tm.startLocalMonitor("127.0.0.1", "h", calls));
        await(() -> calls.count(";") >= 2);
        assertEquals(0, tm.stopLocalMonitor());
    }

    @Test
    public void queryIpInfoAsksTheCustomPipe() throws Exception {
        tm.queryIpInfo("127.0.0.1", calls);
        assertTrue(awaitRequest("/enq/custompipe").contains("\"cmdId\":\"0x01\",\"cip\":\"127.0.0.1\""));
        JSONObject answer = new JSONObject(awaitCall("attribution"));
        assertEquals(0, answer.getInt("code"));
        assertFalse(answer.has("ip"));
    }

    @Test
    public void delayLossAndBandwidthAreMeasuredOnLoopback() throws Exception {
        ArrayList<String> ips = new ArrayList<>();
        ips.add("127.0.0.1");
        NetworkInfoParam p = new NetworkInfoParam.Builder().ips(ips).count(5).waittime(3000).build();
        assertEquals(0, tm.detectNetDelayInfo(p, calls));
        assertEveryProbeAnswered(awaitCall("delay "));
        awaitRequest("\"event_type\":\"detect\"");

        calls.got.clear();
        assertEquals(0, tm.detectDelayAndPkgLossInfo(p, calls));
        String delayAndLoss = awaitCall("delay ");
        assertEveryProbeAnswered(delayAndLoss);
        assertTrue(delayAndLoss, delayAndLoss.startsWith("delay 127.0.0.1 127.0.0.1 ") && delayAndLoss.contains(" 0.0000 "));

        // a second detection in the session measures too: the first one's unread download holds no server thread
        for (int duration : new int[]{500, 300}) {
            calls.got.clear();
            assertEquals(0, tm.detectBandwidthInfo(new NetworkInfoParam.Builder().ips(ips).duration(duration).waittime(3000).build(), calls));
            JSONObject bandwidth = new JSONObject(awaitCall("bandwidth"));
            assertTrue(bandwidth.getBoolean("result"));
            assertTrue(bandwidth.toString(), bandwidth.getJSONObject("data").getDouble("bandwidth") > 0);
        }
    }

    @Test
    public void aDetectionStoppedAtItsWaitTimeAnswersOnce() throws Exception {
        ArrayList<String> ips = new ArrayList<>();
        ips.add("127.0.0.2");
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.2", 40000))) { // takes the probes, answers none
            assertEquals(0, tm.detectNetDelayInfo(new NetworkInfoParam.Builder().ips(ips).count(20).waittime(2000).build(), calls));
            awaitCall("delay ");
            Thread.sleep(500);
        }
        assertEquals(1, calls.count("delay "));
    }

    @Test
    public void aPingTraceLimitedToOneHopProbesThatHop() {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("type", "tracert");
        msg.put("host", "127.0.0.1");
        msg.put("method", "1");
        msg.put("count", "1");
        msg.put("maxHops", "1");
        msg.put("v4v6", "v4");
        TracertTask trace = new TracertTask("tracert", 1, "tracert", msg, "sdk");
        assertTrue(trace.checkPramaResult());
        trace.executeTask();
        assertTrue(trace.result.get("trace_info"), trace.result.get("trace_info").startsWith("1 127.0.0.1 "));
    }

    /** The five delays of a detection (ms), each 0 or more: -1 is a probe that got no answer. */
    private static void assertEveryProbeAnswered(String delay) {
        String[] delays = delay.substring(delay.indexOf('[') + 1, delay.indexOf(']')).split(", ");
        assertEquals(delay, 5, delays.length);
        for (String d : delays) {
            assertTrue(delay, Integer.parseInt(d) >= 0);
        }
    }
}
