/*
 * Routes super-resolution and frame-interpolation requests to a vendor bridge and wraps each
 * answer in a JSON object with code, msg and, on success, body. dispatch picks the request method
 * by key and clears that key's queue first. Each request method checks its feature flag and the
 * param, then either reads the answer synchronously from VendorGameDataBridge or sends the request
 * and waits on its static queue for a JSON string. The two request methods follow the same steps
 * and differ in key, queue and scheduler code.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VendorRequestHelper {
    /**
     * Holds JSON strings that answer frame-interpolation requests; requestFrameInterpolation takes
     * the first one that arrives within 500 ms.
     */
    public static LinkedBlockingDeque frameResultQueue = new LinkedBlockingDeque();
    /**
     * Same role as frameResultQueue, for super-resolution answers.
     */
    public static LinkedBlockingDeque superResolutionQueue = new LinkedBlockingDeque();

    /**
     * Returns the JSON text of the chosen request method's result. For any other key, or if a step
     * throws (an interruption, a non-string queue entry or invalid JSON), it returns code plus msg
     * "run exception!".
     */
    public static String dispatch(VendorKey vendorKey, String param) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", vendorKey.getKey());
            result.putOpt("msg", "run exception!");
            switch (vendorKey) {
                case SuperResolution:
                    // Clearing before the request stops a leftover answer from an earlier call
                    // being returned as this call's answer.
                    superResolutionQueue.clear();
                    return requestSuperResolution(param).toString();
                case FrameInterpolation:
                    frameResultQueue.clear();
                    return requestFrameInterpolation(param).toString();
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Every returned object has code, and msg tells which path ended it: disabled feature, empty
     * param, sync success or fail, or async success or fail.
     */
    public static JSONObject requestSuperResolution(String param) throws InterruptedException, JSONException {
        boolean socketBridge;
        JSONObject result = new JSONObject();
        VendorKey vendorKey = VendorKey.SuperResolution;
        result.put("code", vendorKey.getKey());
        if (!DataRecorder.FeatureStatus.superResolution) {
            result.put("msg", "cloud config is closed!");
            return result;
        } else if (StringUtil.isEmpty(param)) {
            result.put("msg", "param is is null");
            return result;
        } else {
            VendorBridgeType availableVendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
            // Socket bridge types deliver their answer through the queue, so a router check with
            // code 12 and the param is scheduled before waiting.
            socketBridge = (availableVendorBridgeType == VendorBridgeType.VIVO_SOCKET || availableVendorBridgeType == VendorBridgeType.KOGSOCKET || availableVendorBridgeType == VendorBridgeType.SOCKET);
            if (socketBridge) {
                RouterCheckScheduler.getInstance().schedule(12, param, 50L);
            }
            // A binder bridge with a param containing setSwitchState pushes the param through
            // updateGameInfo and then waits on the queue. A socket bridge skips this block and
            // waits on the queue. Any other bridge returns a synchronous read.
            if (!((availableVendorBridgeType == VendorBridgeType.VIVO_BINDER || availableVendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER) && param.contains("setSwitchState"))) {
                if (!socketBridge) {
                    String systemData = VendorGameDataBridge.getSystemData(vendorKey, param);
                    JSONObject body = new JSONObject();
                    if (systemData == null) {
                        result.put("msg", "get result sync fail");
                        return result;
                    }
                    result.put("msg", "get result sync success!");
                    // The sync body maps the key string to the raw system data as a string, not
                    // parsed JSON.
                    body.put(vendorKey.getKeyStr(), systemData);
                    result.put("body", body);
                    return result;
                }
            } else {
                VendorGameDataBridge.updateGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(param));
                // The async success or fail msg below always overwrites this one.
                result.put("msg", "get result success!");
            }
            // Wait for the asynchronous result delivered through the queue
            Object polled = superResolutionQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if (polled == null) {
                result.put("msg", "get result async fail");
                return result;
            }
            result.put("msg", "get result async success!");
            // The entry must be a string holding a JSON object; otherwise the cast or parse throws
            // and dispatch reports "run exception!".
            JSONObject asyncBody = new JSONObject((String) polled);
            result.put("body", asyncBody);
            return result;
        }
    }

    /**
     * Same steps as requestSuperResolution, using the frame-interpolation flag, key and queue and
     * scheduler code 11; the binder path sets no interim msg.
     */
    public static JSONObject requestFrameInterpolation(String param) throws InterruptedException, JSONException {
        boolean socketBridge;
        JSONObject result = new JSONObject();
        VendorKey vendorKey = VendorKey.FrameInterpolation;
        result.put("code", vendorKey.getKey());
        if (!DataRecorder.FeatureStatus.frameInterpolation) {
            result.put("msg", "cloud config is closed!");
            return result;
        } else if (StringUtil.isEmpty(param)) {
            result.put("msg", "param is is null");
            return result;
        } else {
            VendorBridgeType availableVendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();
            if (availableVendorBridgeType == VendorBridgeType.VIVO_SOCKET || availableVendorBridgeType == VendorBridgeType.KOGSOCKET || availableVendorBridgeType == VendorBridgeType.SOCKET) {
                socketBridge = true;
            } else {
                socketBridge = false;
            }
            if (socketBridge) {
                RouterCheckScheduler.getInstance().schedule(11, param, 50L);
            }
            if (!((availableVendorBridgeType == VendorBridgeType.VIVO_BINDER || availableVendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER) && param.contains("setSwitchState"))) {
                if (!socketBridge) {
                    String systemData = VendorGameDataBridge.getSystemData(vendorKey, param);
                    JSONObject body = new JSONObject();
                    if (systemData == null) {
                        result.put("msg", "get result sync fail");
                        return result;
                    }
                    result.put("msg", "get result sync success!");
                    body.put(vendorKey.getKeyStr(), systemData);
                    result.put("body", body);
                    return result;
                }
            } else {
                VendorGameDataBridge.updateGameInfo(vendorKey.getKey(), StringUtil.quoteJsonString(param));
            }
            // Wait for the asynchronous result delivered through the queue
            Object polled = frameResultQueue.pollFirst(500L, TimeUnit.MILLISECONDS);
            if (polled == null) {
                result.put("msg", "get result async fail");
                return result;
            }
            result.put("msg", "get result async success!");
            JSONObject asyncBody = new JSONObject((String) polled);
            result.put("body", asyncBody);
            return result;
        }
    }

}
