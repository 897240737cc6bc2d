package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.lolm.Printed;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screen-record relay between the game and Pandora. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordBridgeTest {
    @Rule
    public final Printed printed = new Printed();

    private static String command(String action, String content) {
        try {
            JSONObject param = new JSONObject().put("action", action);
            if (content != null) {
                param.put("content", content);
            }
            return new JSONObject().put("cmd", "screenrecord").put("param", param).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The localTaskApi objects sent to the game as OnCallback key 3. */
    private List<JSONObject> sent() {
        return printed.lines().stream().filter(l -> l.startsWith("unity MGPA OnCallback {\"key\":3,")).map(l -> {
            try {
                String value = new JSONObject(l.substring("unity MGPA OnCallback ".length())).getString("value");
                return new JSONObject(value).getJSONObject("localTaskApi");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).collect(Collectors.toList());
    }

    @Test
    public void startIsRelayedAndPandorasResultStartsRecording() throws Exception {
        ConfigHolder.applyCloudConfig("{\"switch\":{\"screenRecord\":true}}");
        ScreenRecordBridge.handleCommand(command("start", null));
        ScreenRecordBridge.handleCommand(command("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"0\"}"));
        ScreenRecordBridge.handleCommand(command("isRecording", null));
        List<JSONObject> sent = sent();
        assertEquals("TGPAToPandora", sent.get(0).getJSONObject("param").getString("action"));
        assertEquals("{\"type\":\"TGPAStartRecorder\"}", sent.get(0).getJSONObject("param").getString("content"));
        assertEquals("start screen record success.", sent.get(1).getString("msg"));
        assertTrue(sent.get(2).getJSONObject("param").getBoolean("isRecording"));
    }

    @Test
    public void failedStartStopResultAndSwitchedOff() throws Exception {
        ConfigHolder.applyCloudConfig("{\"switch\":{\"screenRecord\":true}}");
        ScreenRecordBridge.handleCommand(command("PandoraToTGPA", "{\"type\":\"PandoraStartRecorderResult\",\"content\":\"1\"}"));
        ScreenRecordBridge.handleCommand(command("isRecording", null));
        ScreenRecordBridge.handleCommand(command("PandoraToTGPA", "{\"type\":\"PandoraStopRecorderResult\",\"content\":\"0\","
                + "\"videoinfo\":\"{\\\"localVideoPath\\\":\\\"/v.mp4\\\"}\"}"));
        List<JSONObject> sent = sent();
        assertEquals("start screen record fail.", sent.get(0).getString("msg"));
        assertEquals(false, sent.get(1).getJSONObject("param").getBoolean("isRecording"));
        assertEquals("end screen record success.", sent.get(2).getString("msg"));
        assertEquals("/v.mp4", sent.get(2).getJSONObject("param").getString("videoPath"));

        ConfigHolder.applyCloudConfig("{}");
        ScreenRecordBridge.handleCommand(command("start", null));
        assertEquals(3, sent().size());
    }
}
