/*
 * Result of a notice request: extends MSDKRet with a request ID and a list of MSDKNoticeInfo, the
 * list tagged by @JsonList with the element class name.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeRet extends MSDKRet {
    @JsonProp("reqID")
    public String reqID;

    @JsonProp("noticeInfoList")
    @JsonList("MSDKNoticeInfo")
    public ArrayList<MSDKNoticeInfo> noticeInfoList;

    public MSDKNoticeRet(){}

    public MSDKNoticeRet(int retCode) {
        super(retCode);
    }

    public MSDKNoticeRet(JSONObject object) {
        super(object);
    }

    public MSDKNoticeRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Prints only reqID and the notice list, not any result fields inherited from MSDKRet.
     */
    @Override
    public String toString() {
        return "MSDKNoticeRet{" +
                "reqID=" + reqID +
                ", noticeInfoList=" + noticeInfoList +
                '}';
    }
}
