/*
 * Holds the get_info reply: parse reads code, message, server_time and the popups value from the
 * response JSON, stringify writes the same four fields back, and MSDKPopupHttpUtils.getInfo fills
 * it only on HTTP 200 and reads serverTime.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupsInfoRet implements IJsonHandler {
    interface Key {
        String CODE = "code";
        String MESSAGE = "message";
        String SERVER_TIME = "server_time";
        String POPUPS = "popups";
    }

    /**
     * 弹窗数据请求错误码
     */
    public int code;
    /**
     * 数据拉取失败原因
     */
    public String message;

    /**
     * 本次请求服务器时间戳
     */
    public long serverTime;

    /**
     * 弹框配置
     */
    public String popupsStr;

    public PopupsInfoRet() { }

    @Override
    public void parse(String json) {
        try {
            // Invalid JSON throws here and is only logged, leaving each field at its prior value,
            // which is 0 or null on a fresh instance.
            JSONObject jsonObject = new JSONObject(json);
            this.code = JsonUtils.getInt(jsonObject, Key.CODE, 0);
            this.message = JsonUtils.getString(jsonObject, Key.MESSAGE, "");
            this.serverTime = JsonUtils.getLong(jsonObject, Key.SERVER_TIME, 0);
            // Popups stay as unparsed text, with "[]" passed as the fallback.
            this.popupsStr = JsonUtils.getString(jsonObject, Key.POPUPS, "[]");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Key.CODE, this.code);
            jsonObject.put(Key.MESSAGE, this.message);
            jsonObject.put(Key.SERVER_TIME, this.serverTime);
            // popupsStr is written as a JSON string value, so the output holds quoted text rather
            // than an array.
            jsonObject.put(Key.POPUPS, this.popupsStr);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
