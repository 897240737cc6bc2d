/*
 * Turns a secondary-mode query into a JumpValuesInfo: check measures the time since
 * GlobalState2.startTime, picks the trigger value and runs context.query, then convertKartinResult
 * copies fields from the JSON in the result message. A nonzero result code returns an object with
 * only the PvP flag, isFromPrecise and the jump id set. A parse failure is logged and returns
 * whatever was filled before it.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.report.NormalReporter;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import org.json.JSONObject;

/**
 * @apidefine: 网络跳变检测
 */
public class PreciseNetworkJumpAction extends BaseNetworkJumpAction {

    /**
     * 转换精准检测结果
     */
    private JumpValuesInfo convertKartinResult(PreciseKartinQuery.QueryResult result, ActionContext.ActionParams params, int lastDelay) {
        JumpValuesInfo jumpInfo = new JumpValuesInfo(params.isInPvp());
        jumpInfo.isFromPrecise = true;
        jumpInfo.jumpId = jumpCount;

        try {
            // Missing JSON keys read as 0 through optInt and optLong, so absent fields look like
            // zero delays rather than errors.
            if (result.code == 0) {
                JSONObject object = new JSONObject(result.message);
                jumpInfo.updateFromResult(NetworkUtils2.NetworkState.parse(object.optString("connInfo", "")));
                jumpInfo.timestamp = object.optLong("diagtime");
                jumpInfo.netType = object.optInt("net");
                jumpInfo.stage = params.getFlag();

                jumpInfo.modifiedDirectDelay = object.optInt("triggerdelay");
                jumpInfo.modifiedForwardDelay = object.optInt("triggerdelay");
                jumpInfo.routerDelay = object.optInt("in");
                jumpInfo.dispatchMasterDelay = -1;
                jumpInfo.edgeDelay = object.optInt("out_1");
                jumpInfo.reTestDelay = parseDetailId(object);
                jumpInfo.lastDelay = lastDelay;
                jumpInfo.signalLevel = object.optInt("signal");
                jumpInfo.lastNetType = object.optInt("lastNet");
                jumpInfo.nexthop = object.optInt("in_last");
                jumpInfo.usePing = 1;
                jumpInfo.pingIp = object.optString("out_1_ip", "");
            }
        } catch (Exception e) {
            Logger.error("PreciseNetworkJumpAction:::convertPreciseKartinRet error:" + e);
        }

        return jumpInfo;
    }

    @Override
    public JumpValuesInfo check(ActionContext context, NormalReporter reporter, ActionContext.ActionParams params, int defaultTrigger, int overrideTrigger, int extraValue, int delay, int spareValue) {
        Logger.info("PreciseNetworkJumpAction:::check call, isInPvp:" + params.isInPvp());
        long currentTimeMillis = System.currentTimeMillis();
        int triggerDelay = (int) (currentTimeMillis - GlobalState2.startTime);
        // A positive overrideTrigger wins; otherwise defaultTrigger is used, e.g. override 0 and
        // default 500 send "500".
        int triggerDelay2 = overrideTrigger > 0 ? overrideTrigger : defaultTrigger;
        PreciseKartinQuery.QueryResult queryResult = context.query(PreciseKartinQuery.MODE_SECONDARY, currentTimeMillis, triggerDelay, String.valueOf(triggerDelay2), currentTimeMillis);
        return convertKartinResult(queryResult, params, delay);
    }

    private int parseDetailId(JSONObject object) {
        try {
            // Takes the part before the first underscore: "12_3" gives 12; a missing key yields ""
            // from optString, parseInt fails, and 0 is returned.
            return Integer.parseInt(object.optString("detail").split("_")[0]);
        } catch (Exception e) {
            return 0;
        }
    }
}
