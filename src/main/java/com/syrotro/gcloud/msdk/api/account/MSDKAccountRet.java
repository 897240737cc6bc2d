/*
 * Carries the result of a login request: channel id and name, request sequence id, nickname,
 * account uid, token, expiry, and the registration, password-set, email-verification and
 * verification-code-expiry values, each field tagged with a JsonProp key. Every constructor only
 * forwards to MSDKRet, which handles building from a JSONObject or JSON string and the ret,
 * subRet, flag, desc and userData forms; this class adds no logic beyond toString.
 */
package com.syrotro.gcloud.msdk.api.account;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录返回
 */
public class MSDKAccountRet extends MSDKRet {
    
    /**
     * 渠道ID
     */
    @JsonProp("channelid")
    public int channelID;

    /**
     * 渠道名称
     */
    @JsonProp("channel")
    public String channel;

    /**
     * 唯一的一次请求id
     */
    @JsonProp("seq")
    public String seqID;
    
    /**
     * 昵称
     */
    @JsonProp("user_name")
    public String username;

    /**
     * 用户帐号ID
     */
    @JsonProp("uid")
    public String uid;

    /**
     * 用户票据
     */
    @JsonProp("token")
    public String token;

    /**
     * 过期时间
     */
    @JsonProp("expiretime")
    public String expiretime;
    
    /**
     * 是否需要注册
     */
    @JsonProp("isRegister")
    public int isRegister;
    
    /**
     * 是否设置过密码
     */
    @JsonProp("isSetPassword")
    public int isSetPassword;  
    
    /**
     * 是否通过邮箱接收验证码进行密码设置
     */
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;
    
    /**
     * 验证码过期时间
     */
    @JsonProp("verifyCodeExpireTime")
    public int verifyCodeExpireTime;
    
    public MSDKAccountRet() {
        super();
    }

    public MSDKAccountRet(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * The string form declares JSONException, so malformed text fails in the caller instead of
     * yielding a half-filled result.
     */
    public MSDKAccountRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public MSDKAccountRet(int ret, int subRet) {
        super(ret, subRet);
    }

    public MSDKAccountRet(int ret, int subRet, int flag, String userData) {
        super(ret, subRet, flag, userData);
    }

    public MSDKAccountRet(int ret, int subRet, int flag) {
        super(ret, subRet, flag);
    }

    public MSDKAccountRet(int ret, int subRet, String desc, int flag, String userData) {
        super(ret, subRet, desc, flag, userData);
    }
    
    @Override
    public String toString() {
        // Quoting is uneven: channelID and the four int flags are wrapped in single quotes while
        // seqID, username and expiretime are not, so nothing reading this output should rely on
        // quotes to tell strings from numbers. The token is printed in full.
        return "MSDKAccountRet{" +
                "channelID='" + channelID + '\'' +
                ", channel='" + channel + '\'' +
                ", seqID=" + seqID +
                ", username=" + username +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", expiretime=" + expiretime +
                 ", isRegister='" + isRegister + '\'' +
                 ", isSetPassword='" + isSetPassword + '\'' +
                 ", isReceiveEmail='" + isReceiveEmail + '\'' +
                 ", verifyCodeExpireTime='" + verifyCodeExpireTime + '\'' +
                '}';
    }

}
