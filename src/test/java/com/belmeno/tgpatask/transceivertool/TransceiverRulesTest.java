package com.belmeno.tgpatask.transceivertool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.TestServer;
import com.belmeno.tgpatask.transceivertool.command.transferfile.UploadFileInfo;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.json.TaskConfig;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The rules the network-diagnosis jobs rest on: codes, parsing, crypto, probes, HTTP and uploads. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverRulesTest {
    @Test
    public void errorCodesKeepTheirKeysAndUnknownOnesFail() {
        assertSame(ErrorCode.SUCCESS, ErrorCode.getByCode(0));
        assertSame(ErrorCode.ERROR_NETENV_UNSUPPORT, ErrorCode.getByCode(14));
        assertSame(ErrorCode.ERROR_TASK_OVER_MAXIMUM, ErrorCode.getByCode(29));
        assertSame(ErrorCode.FAILED, ErrorCode.getByCode(999));
        assertEquals("-1", ErrorCode.FAILED.getKeyStr());
    }

    @Test
    public void controlConfigIsOffUntilParsedAndABadFieldStopsTheParse() throws Exception {
        ControlConfig config = new ControlConfig();
        assertFalse(config.getSDKAvailable());
        assertFalse(config.getTaskAvailable());
        assertTrue(config.getReleaseTaskFuncList().isEmpty());
        assertEquals(-1, config.getDelayStartTime());

        assertTrue(config.parseJson(new JSONObject("{'task':true,'releaseTaskFunc':['ping'],'qosConfig':{'qosType':'qCloud'}}")));
        assertTrue(config.getSDKAvailable());
        assertEquals(Arrays.asList("ping"), config.getReleaseTaskFuncList());
        assertEquals("qCloud", config.getQosConfig().getQosType());
        assertNull(config.getIcmpConfig());

        assertFalse(config.parseJson(new JSONObject("{'task':false,'localTask':'maybe','localTapd':true}")));
        assertFalse(config.getTaskAvailable());
        assertFalse(config.getLocalTapdAvailable());
    }

    @Test
    public void localTaskParamNeedsTypeAndCmdAndMapsThemInAnyCase() {
        LocalTaskParam param = new LocalTaskParam();
        assertTrue(param.parseJson("{'type':'monitor','cmd':'udp','action':'start','param':{'port':40000}}"));
        assertSame(LocalTaskType.MONITOR, param.taskType);
        assertSame(LocalTaskCMD.UDP, param.taskCMD);
        assertEquals("40000", param.param.get("port"));

        LocalTaskParam own = new LocalTaskParam();
        assertTrue(own.parseJson("{'type':'queryIp','cmd':'queryIp'}"));
        assertNull(own.taskType);
        assertNull(own.taskCMD);
        assertFalse(new LocalTaskParam().parseJson("{'type':'TASK'}"));

        LocalTaskParam again = new LocalTaskParam();
        assertTrue(again.parseJson(LocalTaskParam.generateJsonStr(param)));
        assertEquals("start", again.action);
        assertEquals(param.param, again.param);
    }

    @Test
    public void aLocalTaskThatIsNoJsonIsRefusedAtOnce() {
        List<String> got = new ArrayList<>();
        LocalTaskFactory.start2Execute("not json", json -> {
            got.add(json);
            return 0;
        });
        assertEquals(1, got.size());
        assertTrue(got.get(0).contains("\\\"code\\\":18"));
    }

    @Test
    public void taskConfigKeepsOnlyTheSubTasksThatParse() throws Exception {
        TaskConfig config = new TaskConfig();
        assertTrue(config.parseJson(new JSONObject("{'code':0,'ip':'127.0.0.1','task':["
                + "{'taskID':1,'name':'ping','msg':{'host':'127.0.0.1'}},{'name':'nomsg'}]}")));
        assertEquals(1, config.task.size());
        assertEquals("127.0.0.1", config.task.get(0).msg.get("host"));
        assertFalse(new TaskConfig().parseJson(new JSONObject("{'ip':'x'}")));
    }

    @Test
    public void aesNeedsTheKeyItWasMadeWith() throws Exception {
        String sealed = AESUtil.encryptToBase64("{\"task\":true}", "0123456789abcdef");
        assertEquals("{\"task\":true}", AESUtil.decryptFromBase64(sealed, "0123456789abcdef"));
        assertNull(AESUtil.decryptFromBase64(sealed, "fedcba9876543210"));
        assertNull(AESUtil.decryptFromBase64(sealed, null));
        assertNull(AESUtil.decryptFromBase64(sealed, ""));
    }

    @Test
    public void probesCountLostPacketsAndSendHexContent() throws Exception {
        TestServer.start(0);
        assertTrue(NetUtil.isIPv4("127.0.0.1"));
        assertFalse(NetUtil.isIPv4("256.0.0.1"));
        assertFalse(NetUtil.isIPv4("::1"));

        ArrayList<NetworkData> echoed = NetUtil.sendUDPClient("127.0.0.1", 40000, 2, "*#9527#6869", 1000, 0);
        assertEquals(2, echoed.size());
        assertTrue(echoed.get(1).mResult);
        assertEquals("hi", echoed.get(1).mRawContent);

        int closed;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        ArrayList<NetworkData> lost = NetUtil.sendUDPClient("127.0.0.1", closed, 2, "x", 100, 0);
        assertEquals(2, lost.size());
        assertFalse(lost.get(0).mResult);
        assertTrue(NetUtil.sendTCPClient("127.0.0.1", closed, 2, "x").isEmpty());
        assertTrue(NetUtil.sendUDPClient("127.0.0.1", closed, 1, "*#9527#zz", 100, 0).isEmpty());
        assertTrue(NetUtil.sendTCPClient("127.0.0.1", closed, 1, "*#9527#zz").isEmpty());
    }

    @Test
    public void aLateUdpReplyIsNotTakenForTheNextPacketsReply() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread answers = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    server.receive(packet);
                    Thread.sleep(200);
                    server.send(new DatagramPacket("late".getBytes(), 4, packet.getSocketAddress()));
                    server.receive(packet);
                    server.send(new DatagramPacket("on time".getBytes(), 7, packet.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            answers.start();
            ArrayList<NetworkData> replies = NetUtil.sendUDPClient("127.0.0.1", server.getLocalPort(), 2, "x", 100, 500);
            answers.join();
            assertFalse(replies.get(0).mResult);
            assertEquals("on time", replies.get(1).mRawContent);
        }
    }

    @Test
    public void httpAnswersOnlyA2xxBodyAndUploadsMapTheStatus() throws Exception {
        TestServer server = TestServer.start(0);
        String base = "https://127.0.0.1:" + server.port;
        HttpUtil http = new HttpUtil();
        assertEquals("{\"ret\":0}", http.post(base + "/enq/report", "{}"));
        HashMap<String, String> missing = http.postWithCode(base + "/nothing", "{}");
        assertEquals("404", missing.get("httpCode"));
        assertNull(missing.get("respData"));
        assertEquals("-1", http.postWithCode("http://127.0.0.1:1/", "{}").get("httpCode"));

        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.zip");
        FileUtil.saveFile(zip.getPath(), "zip");
        ReportBase report = ReportBase.getInstance();
        assertEquals(0, report.upload2Cos(zip.getPath(), "a.zip", base + "/upload/", "a1", "PUT"));
        assertTrue(server.lastRequest("/upload/a.zip").startsWith("PUT"));
        assertEquals(ErrorCode.ERROR_AUTH_COS.getKey(), report.upload2Cos(zip.getPath(), "a.zip", base + "/denied/", "a1", "PUT"));
        assertEquals(ErrorCode.ERROR_HTTP_RESP_NULL.getKey(), report.upload2Cos(zip.getPath(), "a.zip", "http://127.0.0.1:1/", "a1", "PUT"));
        assertEquals(0, http.putFile("http://127.0.0.1:1/", "a1", zip.getPath()));
    }

    @Test
    public void uploadFilesSortOldestFirst() {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File old = new File(dir, "old.log");
        File young = new File(dir, "young.log");
        FileUtil.saveFile(old.getPath(), "1");
        FileUtil.saveFile(young.getPath(), "2");
        old.setLastModified(1_000_000_000L);
        young.setLastModified(2_000_000_000L);
        List<UploadFileInfo> files = new ArrayList<>(Arrays.asList(new UploadFileInfo(young), new UploadFileInfo(old)));
        Collections.sort(files);
        assertEquals("old.log,young.log", UploadFileInfo.getAllFileName(files));
        assertEquals(1_000_000L, files.get(0).modifyTime);
    }
}
