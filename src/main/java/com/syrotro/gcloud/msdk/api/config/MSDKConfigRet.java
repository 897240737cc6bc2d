/*
 * Carries a configuration result: a version string, a signature string and a key-to-value map of
 * configuration data. Unlike the other result types here, none of its fields carries a JsonProp
 * tag; the constructors only forward to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.config;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置返回
 */
public class MSDKConfigRet extends MSDKRet {

    /**
     * 配置版本号
     */
    public String cfgVersion;

    /**
     * 配置校验数字签名
     */
    public String cfgSign;

    /**
     * 配置数据
     */
    public HashMap<String, String> cfg;

    public MSDKConfigRet() {
        super();
    }

    public MSDKConfigRet(JSONObject jsonObject) {
        super(jsonObject);
    }

    public MSDKConfigRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKConfigRet(int ret) {
        super(ret);
    }

}
