/*
 * Holds one notice picture: URL, hash, title, size text and screen direction, each tagged by its
 * JSON key; MSDKNoticeInfo keeps a list of these in picUrlList.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticePictureInfo extends JsonSerializable {
    @JsonProp("noticePicUrl")
    public String noticePicUrl; //图片URL

    @JsonProp("noticePicHashcode")
    public String noticePicHashcode; //哈希值

    @JsonProp("noticePicTitle")
    public String noticePicTitle; //图片标题

    /**
     * Size is kept as one string, not as separate width and height numbers.
     */
    @JsonProp("noticePicSize")
    public String noticePicSize; //图片尺寸

    @JsonProp("screenDir")
    public int screenDir; //0 是竖屏 1是横屏

    /**
     * Leaves every string null and screenDir at 0.
     */
    public MSDKNoticePictureInfo(){};

    public MSDKNoticePictureInfo(JSONObject object) {
        super(object);
    }

    /**
     * Declared to throw JSONException, so malformed text reaches the caller.
     */
    public MSDKNoticePictureInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKNoticePictureInfo{" +
                "noticePicUrl='" + noticePicUrl + '\'' +
                ", noticePicHashcode='" + noticePicHashcode + '\'' +
                ", noticePicTitle='" + noticePicTitle + '\'' +
                ", noticePicSize='" + noticePicSize + '\'' +
                ", screenDir=" + screenDir +
                '}';
    }
}
