/*
 * Relays screen-recording commands between the game and a content source, as JSON envelopes tagged
 * with cmd screenrecord. handleCommand reads param.action. "start" and "end" send the source's
 * start or stop content outward, a forwarded event is parsed for start or stop results, and
 * "isRecording" reports the current state. sendToGame wraps every reply under localTaskApi and
 * dispatches it through CallbackDispatcher. The shared static recordState becomes 1 on a start
 * request, 2 or 0 on the start result, 3 on an end request and 4 on the stop result; only 2 is
 * reported as recording.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ScreenRecordBridge {

    /**
     * Supplies the payloads sent out for start and end requests.
     */
    private static PandoraContentSource contentSource = new PandoraContentSource();

    /**
     * Read only by sendRecordingState, which treats just the value 2 as recording.
     */
    private static int recordState = 0;

    public static void handleCommand(String json) {
        LogUtil.d("MGPA_RecordScreen", "[handle]: " + json);
        // When the config disables recording, every command, including isRecording, is dropped
        // without a reply.
        if (!ConfigHolder.getInstance().config.screenRecordEnabled) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing param object or action string throws JSONException, which is logged, and
            // no reply is sent. An unrecognised action is ignored silently.
            JSONObject param = jsonObject.getJSONObject("param");
            String action = param.getString("action");
            switch (action) {
                case "start":
                    sendTgpaStartContent();
                    break;
                case "end":
                    sendTgpaContent();
                    break;
                case "PandoraToTGPA":
                    dispatchPandoraEvent(param.getString("content"));
                    break;
                case "isRecording":
                    sendRecordingState();
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void sendRecordingState() {
        try {
            JSONObject obj = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("result", "0");
            JSONObject param = new JSONObject();
            param.put("action", "isRecording");
            param.put("isRecording", recordState == 2);
            obj.put("data", data);
            obj.put("code", "0");
            obj.put("param", param);
            obj.put("cmd", "screenrecord");
            sendToGame(obj);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void sendTgpaStartContent() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", "0");
            obj.put("msg", "pass content to pandora.");

            JSONObject param = new JSONObject();
            param.put("action", "TGPAToPandora");
            param.put("content", contentSource.getStartContent());

            obj.put("param", param);
            obj.put("cmd", "screenrecord");
            // The state moves to 1 as soon as the request is sent, before any start result
            // arrives.
            recordState = 1;
            sendToGame(obj);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void sendStartResult(String code) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);

            JSONObject data = new JSONObject();
            data.put("result", "0");
            JSONObject param = new JSONObject();
            param.put("action", "start");

            // Any code other than the string "0" counts as failure. For example, "1" sends the
            // fail message with code "1" and resets the state to 0.
            if (code.equals("0")) {
                obj.put("msg", "start screen record success.");
                recordState = 2;
            } else {
                obj.put("msg", "start screen record fail.");
                recordState = 0;
            }
            obj.put("data", data);
            obj.put("param", param);
            obj.put("cmd", "screenrecord");
            sendToGame(obj);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void sendStopResult(String json) {
        try {
            // The raw event is parsed again here, and videoinfo is itself a JSON string nested
            // inside it. A missing videoinfo or localVideoPath throws before the state changes, so
            // no reply is sent and the state stays as it was.
            JSONObject obj = new JSONObject(json);
            // optString returns an empty string when content is absent. That is reported as a
            // failed stop, but the state still becomes 4.
            String code = obj.optString("content");
            JSONObject videoInfo = new JSONObject(obj.getString("videoinfo"));
            String videoPath = videoInfo.getString("localVideoPath");

            JSONObject objc = new JSONObject();

            JSONObject data = new JSONObject();
            data.put("result", "0");
            JSONObject param = new JSONObject();
            param.put("action", "end");
            param.put("videoPath", videoPath);
            if (code.equals("0")) {
                objc.put("msg", "end screen record success.");
            } else {
                objc.put("msg", "end screen record fail.");
            }
            objc.put("data", data);
            objc.put("code", code);
            objc.put("param", param);
            objc.put("cmd", "screenrecord");
            // The state is set to 4 whether the stop succeeded or failed.
            recordState = 4;
            sendToGame(objc);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void dispatchPandoraEvent(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing type throws JSONException, which is logged. Unknown types are only logged
            // at debug level.
            String type = obj.getString("type");
            if ("PandoraStartRecorderResult".equals(type)) {
                sendStartResult(obj.getString("content"));
            } else if ("PandoraStopRecorderResult".equals(type)) {
                sendStopResult(json);
            } else {
                LogUtil.d("MGPA_RecordScreen", "[parsePandoraJson]: unkonwn key: " + json);
            }
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean isScreenRecordMessage(String json) {
        try {
            // Only the top-level cmd field is checked. Malformed JSON is logged and counted as not
            // a recording message.
            return "screenrecord".equals(new JSONObject(json).optString("cmd"));
        } catch (JSONException e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private static void sendTgpaContent() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", "0");
            obj.put("msg", "pass content to pandora.");

            JSONObject param = new JSONObject();
            param.put("action", "TGPAToPandora");
            param.put("content", contentSource.getStopContent());

            obj.put("param", param);
            obj.put("cmd", "screenrecord");
            recordState = 3;
            sendToGame(obj);
        } catch (Exception e) {
            LogUtil.e("MGPA_RecordScreen", "[sendStartRecordJson]: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void sendToGame(JSONObject obj) {
        JSONObject callbackData = new JSONObject();
        try {
            callbackData.put("localTaskApi", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("MGPA_RecordScreen", "[sendToGame]: " + callbackData.toString());
        CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.RECODE_SCREEN_JSON, callbackData.toString()));
    }

}
