/*
 * Holds parsed popup configs as a list plus two indexes: one maps scene to entry, the other maps
 * sceneType id to a sorted list. It can be built from a JSON object with a "popups" array or from
 * the array itself. Queries return null until a parse completes and sets isInited. toJsonString
 * writes the list back in the object form, and clone rebuilds both indexes from cloned entries.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKCloneable;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//公告信息总集合配置类
public class MSDKPopupConfigSet implements MSDKCloneable<MSDKPopupConfigSet>
{
	//配置json中公告数组的键
	private static final String POPUPS = "popups";
	//所有公告配置
	public ArrayList<MSDKPopupConfig> popupConfigs = new ArrayList<>();

	//key为公告类型id  value为同一类型公告的配置集合
	HashMap<Integer, ArrayList<MSDKPopupConfig>> sceneTypeConfigMap;
	
	//key为公告key  value为一个公告配置
	HashMap<String, MSDKPopupConfig> sceneConfigMap;
	
	/**
	 * Set true only at the end of a completed array parse; the lookup methods return null while it
	 * is false.
	 */
	private boolean isInited = false;
	
	//构造函数未初始化
	private MSDKPopupConfigSet()
	{
		// Only the private constructor used by clone creates the maps here; the public
		// constructors get them from initWithJson.
		sceneTypeConfigMap = new HashMap<>();
		sceneConfigMap = new HashMap<>();
	}

	/**
	 * Any exception, including malformed JSON, is logged and leaves an uninitialised set.
	 */
	public MSDKPopupConfigSet(String jsonStr)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(jsonStr);
			initWithJson(jsonObj);
		}
		catch (Exception e)
		{
			MSDKPopupLog.e("MSDKPopupConfigSet.Constructor err: " + e.toString());
		}
	}
	
	public MSDKPopupConfigSet(JSONArray jsonArr)
	{
		initWithJson(jsonArr);
	}

	public MSDKPopupConfigSet(JSONObject jsonObj)
	{
		initWithJson(jsonObj);
	}

	//将公告配置数据转换为 {"popups":[...]} 格式的字符串，失败时返回空串
	public String toJsonString()
	{		
		// Returns an empty string if any entry fails to convert. For example, three entries where
		// the second returns null give "" rather than a partial array.
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray arr = new JSONArray();
			JSONObject jsonObjPop;

			for (MSDKPopupConfig c : popupConfigs) {
				jsonObjPop = c.toJSONObject();
				if (jsonObjPop != null) {
					arr.put(jsonObjPop);
				} else {
					return "";
				}
			}

			jsonObj.put(POPUPS, arr);
		}
		catch(JSONException ex){
			MSDKPopupLog.e("MSDKPopupConfigSet.toJsonString err: " + ex.toString());
			return "";
		}
		return jsonObj.toString();
	}

	//克隆一份公告集合的配置
	@Override
	public MSDKPopupConfigSet clone() {

		// Each entry is cloned and indexed anew, so the copy shares no config objects or lists
		// with this set.
		MSDKPopupConfigSet configSet = new MSDKPopupConfigSet();

		for(MSDKPopupConfig c : popupConfigs){
			MSDKPopupConfig popupConfig = c.clone();
			configSet.popupConfigs.add(popupConfig);
			configSet.sceneConfigMap.put(popupConfig.scene, popupConfig);

			ArrayList<MSDKPopupConfig> scenePopups = configSet.sceneTypeConfigMap.get(popupConfig.sceneType.id);
			if (scenePopups == null) {
				scenePopups = new ArrayList<>();
				configSet.sceneTypeConfigMap.put(popupConfig.sceneType.id, scenePopups);
			}
			scenePopups.add(popupConfig);
		}
		
		for(Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : configSet.sceneTypeConfigMap.entrySet()) {
			ArrayList<MSDKPopupConfig> scenePopups = entry.getValue();
			Collections.sort(scenePopups);
			entry.setValue(scenePopups);
		}

		configSet.isInited = isInited;
		return configSet;
	}

	public boolean isInited() {
		return isInited;
	}
	
	// 检查公告内容的合法性
	public void checkLegality(Context context, ICheckPopupConfigCallback callback)
	{

		// An uninitialised set reports onFail with null rather than a list.
		if (!isInited) {
			if (callback != null) {
				callback.onFail(null);
			}
			return;
		}


		// An empty list counts as success.
		if (popupConfigs == null || popupConfigs.size() <= 0) {
			if (callback != null) {
				callback.onSucc();
			}
			return;
		}

		ArrayList<MSDKPopupConfig> unavailiableConfigs = new ArrayList<>();
		// Every entry is checked without stopping at the first failure; all failures are passed to
		// onFail together.
		for (MSDKPopupConfig c : popupConfigs) {
			//检查公告本身的配置是否合法
			if (!c.checkLegality(context)) {
				unavailiableConfigs.add(c);
			}
		}


		if (unavailiableConfigs.size() == 0) {
			if (callback != null) {
				callback.onSucc();
			}
		} else {
			if (callback != null) {
				callback.onFail(unavailiableConfigs);
			}
		}

	}
	
	//根据SceneType取出对应类型的公告列表 key:公告类型id
	public ArrayList<MSDKPopupConfig> getPopupsBySceneType(MSDKPopupConfig.SceneType sceneType)
	{
		if (!isInited)
			return null;
		if (sceneTypeConfigMap == null || sceneTypeConfigMap.size() <= 0
				|| sceneType == null || sceneType == MSDKPopupConfig.SceneType.ERROR) {
			return null;
		}
		return sceneTypeConfigMap.get(sceneType.id);
	}
	
	//根据唯一key获取公告配置，提供给界面从集合中获取对一个的公告数据
	public MSDKPopupConfig getPopupByScene(String scene)
	{
		if (!isInited)
			return null;
		if (sceneConfigMap == null || sceneConfigMap.size() <= 0
				|| TextUtils.isEmpty(scene)) {
			return null;
		}
		return sceneConfigMap.get(scene);
	}

	/**
	 * A missing or non-array "popups" key throws JSONException, which is logged; the maps then
	 * stay null and isInited stays false.
	 */
	private void initWithJson(JSONObject jsonObj) {
		try{
			//集合-->每个元素对应一条公告的数据
			JSONArray configSet = jsonObj.getJSONArray(POPUPS);
			initWithJson(configSet);
		}catch(JSONException ex){
			MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + ex.toString());
		}
	}

	//解析公告数组，填充本类的集合数据
	private void initWithJson(JSONArray jsonArray) {
		try {
			int count = jsonArray.length();
			sceneTypeConfigMap = new HashMap<>();
			sceneConfigMap = new HashMap<>();
			for (int i = 0; i < count; i++) {
				// Non-object elements and entries that parse to null are skipped without failing
				// the whole set.
				Object objSub = jsonArray.opt(i);
				if (objSub == null || !(objSub instanceof JSONObject)) {
					continue;
				}
				MSDKPopupConfig item = MSDKPopupConfig.parse((JSONObject)objSub);
				if (item != null) {

					popupConfigs.add(item);
					ArrayList<MSDKPopupConfig> scenePopups = sceneTypeConfigMap.get(item.sceneType.id);
					if (scenePopups == null) {
						scenePopups = new ArrayList<>();
						sceneTypeConfigMap.put(item.sceneType.id, scenePopups);
					}
					scenePopups.add(item);
					// A repeated scene keeps both entries in the list and the type index, but the
					// map holds the later one.
					sceneConfigMap.put(item.scene, item);
				}
			}

			for(Map.Entry<Integer, ArrayList<MSDKPopupConfig>> entry : sceneTypeConfigMap.entrySet()) {
				ArrayList<MSDKPopupConfig> scenePopups = entry.getValue();

				//同一类型公告排序
				Collections.sort(scenePopups);

				entry.setValue(scenePopups);
			}
		} catch (IllegalArgumentException ex) {
			// Returning here skips setting isInited, so entries added so far stay but every lookup
			// returns null.
			MSDKPopupLog.e("MSDKPopupConfigSet.initWithJson err: " + ex.toString());
			return;
		}
		isInited = true;
	}
	
}
