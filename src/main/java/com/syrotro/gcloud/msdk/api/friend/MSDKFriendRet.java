/*
 * Result of a friend query: a list of MSDKPersonInfo under the friendInfoList key, plus an extra
 * string.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//返回的好友列表
public class MSDKFriendRet extends MSDKRet {

	public MSDKFriendRet(){
		super();
	}
	
	public MSDKFriendRet(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public MSDKFriendRet(String jsonStr) throws JSONException {
		super(jsonStr);
	}
	
	/**
	 * The element class is given by name in JsonList because the generic element type is erased at
	 * runtime.
	 */
	@JsonList("MSDKPersonInfo")
	@JsonProp("friendInfoList")
	public ArrayList<MSDKPersonInfo> friendInfoList;	//好友列表
	
	@JsonProp("extra")
	public String extra;	//额外数据

}
