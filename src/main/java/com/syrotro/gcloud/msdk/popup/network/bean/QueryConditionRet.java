/*
 * Holds the condition-query reply that MSDKPopupHttpUtils.queryCondition fills on HTTP 200, with
 * parse reading code, need_popup, message and extra from the response JSON and stringify writing
 * them back.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryConditionRet implements IJsonHandler {
    interface Key {
        String CODE = "code";
        String MESSAGE = "message";
        String NEED_POPUP = "need_popup";
        String EXTRA = "extra";
    }

    /**
     *	数据拉取错误码
     */
    public int code;
    /**
     *	是否需要弹框
     */
    public int needPopup;
    /**
     *	数据拉取失败原因
     */
    public String message = "";

    /**
     * 额外参数
     */
    public String extra = "";

    public QueryConditionRet() {

    }

    @Override
    public void parse(String json) {
        try {
            // Invalid JSON throws here and is only logged, so the fields keep their initial
            // values: 0 for code and needPopup, "" for message and extra.
            JSONObject jsonObject = new JSONObject(json);
            this.code = JsonUtils.getInt(jsonObject, Key.CODE, 0);
            // needPopup is read as an int with 0 as the fallback, so callers compare numbers
            // rather than booleans.
            this.needPopup = JsonUtils.getInt(jsonObject, Key.NEED_POPUP, 0);
            this.message = JsonUtils.getString(jsonObject, Key.MESSAGE, "");
            this.extra = JsonUtils.getString(jsonObject,Key.EXTRA,"");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(Key.CODE, this.code);
            jsonObject.put(Key.NEED_POPUP, this.needPopup);
            jsonObject.put(Key.MESSAGE, this.message);
            jsonObject.put(Key.EXTRA, this.extra);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
