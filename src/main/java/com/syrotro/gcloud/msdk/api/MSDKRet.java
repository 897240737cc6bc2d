package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result every SDK call reports: which method (methodNameID), its code and message, and the third-party
 * channel's code and message.
 */
public class MSDKRet extends JsonSerializable {
    @JsonProp("methodNameID")
    public int methodNameID;
    @JsonProp("retCode")
    public int retCode;
    @JsonProp("retMsg")
    public String retMsg;
    @JsonProp("thirdCode")
    public int thirdCode;
    @JsonProp("thirdMsg")
    public String thirdMsg;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKRet() {
    }

    public MSDKRet(JSONObject object) {
        super(object);
    }

    public MSDKRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKRet(int retCode) {
        this.retCode = retCode;
    }

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this(methodNameID, retCode);
        this.retMsg = retMsg;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode);
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }

    @Override
    public String toString() {
        return "MSDKRet{" +
                "methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
