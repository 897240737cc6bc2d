/*
 * Holds the text part of a notice, with title, body and redirect address as string fields tagged
 * by JSON keys; MSDKNoticeInfo holds one in its textInfo field.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeTextInfo extends JsonSerializable {
    @JsonProp("noticeTitle")
    public String noticeTitle;		//公告标题

    @JsonProp("noticeContent")
    public String noticeContent;		//公告正文

    @JsonProp("noticeRedirectUrl")
	public String noticeRedirectUrl;	//跳转地址

    /**
     * Leaves all three strings null.
     */
    public MSDKNoticeTextInfo(){};

    public MSDKNoticeTextInfo(JSONObject object) {
        super(object);
    }

    /**
     * Declared to throw JSONException, so malformed text reaches the caller.
     */
    public MSDKNoticeTextInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKNoticeTextInfo{" +
                "noticeTitle='" + noticeTitle + '\'' +
                ", noticeContent='" + noticeContent + '\'' +
                ", noticeRedirectUrl='" + noticeRedirectUrl + '\'' +
                '}';
    }
}
