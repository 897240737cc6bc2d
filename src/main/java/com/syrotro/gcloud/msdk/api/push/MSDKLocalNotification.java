/*
 * Describes one local notification: on/off switches, style and channel IDs, content, target
 * activity or package, schedule parts and display options, each tagged by its JSON key.
 * MSDKPluginPush.addLocalNotification builds one from a JSON args string and passes it to the
 * chosen push plugin on the main thread.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable {

    @JsonProp("type")
    public int type;//类型

    @JsonProp("actionType")
    public int actionType;//事件类型

    @JsonProp("iconType")
    public int iconType;//图标ID类型

    @JsonProp("lights")
    public int lights;//呼吸灯开关

    @JsonProp("ring")
    public int ring; //铃声开关

    @JsonProp("vibrate")
    public int vibrate;//振动开关

    @JsonProp("styleID")
    public int styleID;//Push自定义样式ID

    /**
     * The only long field; the others are int or String.
     */
    @JsonProp("builderID")
    public long builderID;//自定义渠道ID

    @JsonProp("content")
    public String content;//push内容

    @JsonProp("customContent")
    public String customContent;//用户自定义内容

    /**
     * The annotation still applies to the activity field below despite the blank lines; the same
     * holds for packageDownloadUrl.
     */
    @JsonProp("activity")


    public String activity;//跳转Activity
    @JsonProp("packageDownloadUrl")

    public String packageDownloadUrl;//引导下载包Url地址

    @JsonProp("packageName")
    public String packageName;//跳转包名

    @JsonProp("iconRes")
    public String iconRes;//图标名称

    /**
     * Date, hour and minute are separate strings, so any checking or combining of them is left to
     * the code that reads them.
     */
    @JsonProp("date")
    public String date;//运营设置推送日期（yyyy-MM-dd）

    @JsonProp("hour")
    public String hour;//运营设置推送的时间（Android 小时）

    @JsonProp("intent")
    public String intent;//自定义信息

    @JsonProp("min")
    public String min;//运营设置推送的时间（分钟）

    @JsonProp("title")
    public String title;//推送的push标题

    @JsonProp("url")
    public String url;//ios跳转的URL

    @JsonProp("ringRaw")
    public String ringRaw;//铃声名称

    @JsonProp("smallIcon")
    public String smallIcon;//小图标（Android）

    @JsonProp("category")
    public String category;//服务类型

    @JsonProp("importance")
    public int importance;//消息重要性

    /**
     * Used by MSDKPluginPush.addLocalNotification, where a JSONException from here stops the call
     * before any plugin is looked up or created.
     */
    public MSDKLocalNotification(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKLocalNotification(JSONObject object) {
        super(object);
    }

    /**
     * Leaves every int at 0 and every string null.
     */
    public MSDKLocalNotification() {
    }

    @Override
    public String toString() {
        return "MSDKLocalNotification{" +
                "type=" + type +
                ", actionType=" + actionType +
                ", iconType=" + iconType +
                ", lights=" + lights +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", styleID=" + styleID +
                ", builderID=" + builderID +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", activity='" + activity + '\'' +
                ", packageDownloadUrl='" + packageDownloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconRes='" + iconRes + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", intent='" + intent + '\'' +
                ", min='" + min + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", ringRaw='" + ringRaw + '\'' +
                ", smallIcon='" + smallIcon + '\'' +
                ", category='" + category + '\'' +
                ", importance='" + importance + '\'' +
                '}';
    }
}
