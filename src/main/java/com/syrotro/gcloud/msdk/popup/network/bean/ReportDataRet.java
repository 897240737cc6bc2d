/*
 * Holds the report reply that MSDKPopupHttpUtils.reportData fills on HTTP 200, with parse reading
 * code and message and stringify writing them back.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataRet implements IJsonHandler {
    interface Key {
        String CODE = "code";
        String MESSAGE = "message";
    }

    /**
     *	数据拉取错误码
     */
    public int code;

    /**
     *	数据拉取失败原因
     */
    public String message;

    public ReportDataRet() {

    }

    @Override
    public void parse(String json) {
        try {
            // Invalid JSON is only logged, so on a fresh instance code stays 0 and message stays
            // null.
            JSONObject jsonObject = new JSONObject(json);
            this.code = JsonUtils.getInt(jsonObject, Key.CODE, 0);
            this.message = JsonUtils.getString(jsonObject, Key.MESSAGE, "");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Key.CODE, this.code);
            // A null message makes org.json's put drop the key, so the output then holds only
            // code.
            jsonObject.put(Key.MESSAGE, this.message);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
