/*
 * Describes one notice: IDs, type, group, validity window, update time, display order, language,
 * text, web address, extra JSON and pictures, each field tagged by its JSON key. textInfo is
 * itself a JsonSerializable type, and picUrlList carries @JsonList naming its element class, so a
 * notice and its nested parts share one JSON shape.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeInfo extends JsonSerializable {
    @JsonProp("noticeID")
    public int noticeID;         //公告ID

    @JsonProp("noticeType")
    public int noticeType;		//公告类型 0否（弹出框），1是（走马灯）

    @JsonProp("noticeGroup")
    public String noticeGroup;	//公告所属组名

    @JsonProp("beginTime")
    public int beginTime;		//公告有效时间段--开始

    @JsonProp("endTime")
    public int endTime;			//公告有效时间段--结束

    @JsonProp("updateTime")
    public int updateTime;		//公告更新时间

    @JsonProp("order")
    public int order;		//公告显示顺序

    @JsonProp("contentType")
    public int contentType; 	    //公告类型

    @JsonProp("language")
    public String language; 	    //公告语言

    /**
     * Nested object with its own tagged fields for title, body and redirect address.
     */
    @JsonProp("textInfo")
    public MSDKNoticeTextInfo textInfo;	//文本信息

    @JsonProp("webUrl")
    public	String webUrl;	//打开网页地址

    /**
     * Declared as a String, so any nested JSON here stays as text for the reader to parse.
     */
    @JsonProp("extraJson")
    public	String	extraJson;		//额外信息JSON字符串

    @JsonProp("picUrlList")
    @JsonList("MSDKNoticePictureInfo")
    public	ArrayList<MSDKNoticePictureInfo> picUrlList;	//图片列表


    public MSDKNoticeInfo(){};

    public MSDKNoticeInfo(JSONObject object) {
        super(object);
    }

    public MSDKNoticeInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Nested textInfo and each list element print through their own toString methods.
     */
    @Override
    public String toString() {
        return "MSDKNoticeInfo{" +
                "noticeID=" + noticeID +
                ", noticeType=" + noticeType +
                ", noticeGroup='" + noticeGroup + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", updateTime=" + updateTime +
                ", order=" + order +
                ", contentType=" + contentType +
                ", language='" + language + '\'' +
                ", textInfo=" + textInfo +
                ", webUrl='" + webUrl + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", picUrlList=" + picUrlList +
                '}';
    }
}
