/*
 * Holds one person's profile from a friend list: openid, user name, gender, picture address,
 * country, province, city and language, each tagged with a JsonProp key, with constructors for
 * empty, JSONObject and JSON-string input.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPersonInfo extends JsonSerializable {

	@JsonProp("openid")
	public String openid;	//openid
	@JsonProp("userName")
	public String userName;	//用户名
	/**
	 * gender is a bare int; this class defines no constants for its values.
	 */
	@JsonProp("gender")
	public int gender;		//资料性别
	@JsonProp("pictureUrl")
	public String pictureUrl;	//头像地址
	@JsonProp("country")
	public String country;		//国家
	@JsonProp("province")
	public String province;		//省份
	@JsonProp("city")
	public String city;			//城市
	@JsonProp("language")
	public String language;		//语言
	
	public MSDKPersonInfo(){
		super();
	}
	
	public MSDKPersonInfo(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * Malformed JSON text throws JSONException to the caller.
	 */
	public MSDKPersonInfo(String jsonStr) throws JSONException {
		super(jsonStr);
	}

	@Override
	public String toString() {
		return "MSDKPersonInfo{" +
				"openid='" + openid + '\'' +
				", userName='" + userName + '\'' +
				", gender=" + gender +
				", pictureUrl='" + pictureUrl + '\'' +
				", country='" + country + '\'' +
				", province='" + province + '\'' +
				", city='" + city + '\'' +
				", language='" + language + '\'' +
				'}';
	}
}
