/*
 * Login plugin result extending MSDKRet with a channel ID, channel name, plugin data, channel
 * OpenID and sequence ID. Each field is bound to a JSON key through JsonProp, and the JSON
 * constructors leave the parsing to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginPluginInfo extends MSDKRet {
    @JsonProp("channelID")
    public int channelID; //渠道 ID

    @JsonProp("channel")
    public String channel;// 渠道标识

    @JsonProp("pluginData")
    public String pluginData;// 第三方插件的数据

    @JsonProp("channelOpenID")
    public String channelOpenID;// 第三方的 OpenId

    @JsonProp("seqID")
    public String seqID;//流水号

    /**
     * Sets only the method ID; every other field keeps its default of 0 or null until assigned.
     */
    public MSDKLoginPluginInfo(int methodID) {
        super();
        this.methodNameID = methodID;
    }

    public MSDKLoginPluginInfo(JSONObject object) {
        super(object);
    }

    public MSDKLoginPluginInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKLoginPluginInfo() {

    }


    @Override
    public String toString() {
        // Prints the inherited result fields and every local field except seqID.
        return "MSDKLoginPluginInfo{" +
                "channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", pluginData='" + pluginData + '\'' +
                ", channelOpenID='" + channelOpenID + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
