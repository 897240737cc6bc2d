/*
 * Login result carrying account token, profile and binding fields, built either from JSON or from
 * result codes. Each JsonProp key, such as "openid" or "token_expire_time", differs from its Java
 * field name, so renaming a field leaves the JSON form unchanged while editing an annotation
 * changes which key is read. All constructors defer to the matching MSDKRet constructor.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLoginRet extends MSDKRet {
    @JsonProp("openid")
    public String openID;// openid
    @JsonProp("token")
    public String token;// token
    @JsonProp("token_expire_time")
    public long tokenExpire;// token 的过期时间戳
    @JsonProp("first")
    public int firstLogin;// 是否首次登录
    @JsonProp("reg_channel_dis")
    public String regChannelDis;// 登录渠道
    @JsonProp("user_name")
    public String userName;// 用户名字
    @JsonProp("gender")
    public int gender;// 性别
    @JsonProp("birthdate")
    public String birthdate;// 用户生日
    @JsonProp("picture_url")
    public String pictureUrl; // 头像的 URL
    @JsonProp("pf")
    public String pf;// pf串
    @JsonProp("pf_key")
    public String pfKey;// 票据
    @JsonProp("need_name_auth")
    public boolean realNameAuth;// 实名认证结果
    /**
     * The key is "channelid" in lower case, unlike "channelID" in MSDKLoginPluginInfo; likewise
     * the channel OpenID is read from "uid" and the sequence ID from "seq", not from the names
     * that class uses.
     */
    @JsonProp("channelid")
    public int channelID;//渠道ID
    @JsonProp("channel")
    public String channel;//渠道
    @JsonProp("uid")
    public String channelOpenID;// 渠道 openid
    @JsonProp("channel_info")
    public String channelInfo; // 渠道信息
    @JsonProp("seq")
    public String seqID; //流水号
    @JsonProp("health_game_ext")
    public String healthGameExt; //防沉迷信息
    @JsonProp("bind_list")
    public String bindList;
    @JsonProp("confirm_code")
    public String confirmCode;
    @JsonProp("confirm_code_expireTime")
    public long confirmCodeExpireTime;


    public MSDKLoginRet(JSONObject object){
        super(object);
    }

    public MSDKLoginRet(String jsonStr) throws JSONException{
        super(jsonStr);
    }


    public MSDKLoginRet(){

    }
    /**
     * These overloads pass their arguments unchanged to the same-signature MSDKRet constructor;
     * the two-argument form leaves the method ID to the superclass.
     */
    public MSDKLoginRet(int methodID, int retCode,int thirdCode){
        super(methodID,retCode,thirdCode);

    }

    public MSDKLoginRet(int methodID, int retCode,int thirdCode,String thirdMsg){
        super(methodID,retCode,thirdCode,thirdMsg);

    }

    public MSDKLoginRet(int retCode,int thirdCode){
        super(retCode,thirdCode);

    }
    public MSDKLoginRet(int methodID, int retCode, String retMsg , int thirdCode,String thirdMsg){
        super(methodID,retCode,retMsg,thirdCode,thirdMsg);

    }



    @Override
    public String toString() {
        // Leaves out channelOpenID, seqID, healthGameExt, bindList, confirmCode and
        // confirmCodeExpireTime, and unlike MSDKLoginPluginInfo prints none of the inherited
        // result fields.
        return "MSDKLoginRet{" +
                "openID='" + openID + '\'' +
                ", token='" + token + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", firstLogin=" + firstLogin +
                ", regChannelDis='" + regChannelDis + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", birthdate='" + birthdate + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", pf='" + pf + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", realNameAuth=" + realNameAuth +
                ", channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", channelInfo='" + channelInfo + '\'' +
                '}';
    }
}
