/*
 * Result object for the PxEntryLite bridge. It adds a request id and the raw module message to the
 * base result, named for JSON through JsonProp, and each constructor passes straight to the
 * matching MSDKRet constructor.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPxVMRet extends MSDKRet {

    @JsonProp("requestId")
    public int requestId;
    @JsonProp("message")
    public String message;

    public MSDKPxVMRet() {
    }

    public MSDKPxVMRet(JSONObject jsonObj) {
        super(jsonObj);
    }

    public MSDKPxVMRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKPxVMRet(int msdkCmd, int errorCode) {
        super(msdkCmd, errorCode);
    }

    public MSDKPxVMRet(int msdkCmd, int errorCode, int errorCodeTemp, String thirdMsg) {
        super(msdkCmd, errorCode, errorCodeTemp, thirdMsg);
    }

    public MSDKPxVMRet(int msdkCmd, int errorCode, String techMsg, int platform, String thirdMsg) {
        super(msdkCmd, errorCode, techMsg, platform, thirdMsg);
    }

    public MSDKPxVMRet(int msdkCmd, int errorCode, int errorCodeTemp) {
        super(msdkCmd, errorCode, errorCodeTemp);
    }

    /**
     * Only requestId, message and thirdMsg are printed, and the base error codes are left out.
     */
    @Override
    public String toString() {
        return "MSDKPxVMRet{" +
                "requestId='" + requestId + '\'' +
                ", message='" + message + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                '}';
    }

}
