/*
 * Builds the popup configuration set that screens read from the holder, and later refreshes it on
 * a background thread. loadPopupConfig parses the bundled assets file, then the encrypted cache
 * file under the app's files directory. When both parse, it merges assets entries into the cache
 * set, prunes once-only records and unused html files, and checks each entry. startUpdateConfigSet
 * re-downloads HTML content for invalid cached entries, then fetches the remote list, merges
 * assets into it, encrypts and saves it, and swaps it in. The holder and assetsPopupConfigSet are
 * shared by both paths, so loadPopupConfig should run first.
 */
package com.syrotro.gcloud.msdk.popup.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//公告配置管理类
public class MSDKPopupConfigManager
{
	
	//公告配置文件存放目录  assets: popup/MSDKPopupLocal.config ====> data/user/0/package_name/files/popup/MSDKPopup.config
	private static final String POPUP_CONFIG_DIR = "popup";
	
	//assets里本地公告配置文件名称及路径
	private static final String LOCAL_POPUP_CONFIG = POPUP_CONFIG_DIR + "/MSDKPopupLocal.config";
	
	//本地缓存的拉取的公告配置文件名称
	private static final String POPUP_CONFIG_FILENAME = "MSDKPopup.config";
	
	//持有公告配置集合数据
	private MSDKModelHolder<MSDKPopupConfigSet> popupConfigSetHolder;

	private Context context;

	//从assets里加载的公告配置集合
	private MSDKPopupConfigSet assetsPopupConfigSet;

	/**
	 * Only stores the context and an empty holder; no file or network work happens until
	 * loadPopupConfig or startUpdateConfigSet is called.
	 */
	public MSDKPopupConfigManager(Context context)
	{

		this.context = context;

		this.popupConfigSetHolder = new MSDKModelHolder<>();
	}
	
	//获取公告配置集合，提供给界面从其中获取公告信息
	public MSDKPopupConfigSet getPopupConfigSet()
	{
		return popupConfigSetHolder.get();
	}

	/**
	 * Runs on the caller's thread. A null result, where neither the cache nor the assets parsed,
	 * leaves the holder's current value as it was.
	 */
	public void loadPopupConfig(){
		MSDKPopupConfigSet set = loadLocalConfigSet();
		if (set != null) {
			popupConfigSetHolder.set(set);
		}

	}

	//启动更新配置集合任务  //子线程
	public void	startUpdateConfigSet()
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				//校验并下载公告html类型文件
				MSDKPopupConfigSet set = popupConfigSetHolder.get();
				// The HTML pass works on whatever set is already in the holder, so without a prior
				// loadPopupConfig it is skipped and only the remote fetch runs.
				if (set != null) {
					for (MSDKPopupConfig psc : set.popupConfigs)
					{
						// Only cached HTML entries that fail isValid are re-fetched; assets
						// entries keep their bundled content.
						if (!psc.isValid() && psc.contentType == MSDKPopupConfig.ContentType.HTML && !psc.isAssetsConfig())
						{
							HttpUtils.Response resp = MSDKPopupHttpUtils.doGet(Uri.parse(psc.uri));
							// Content is encrypted and written only on HTTP 200 with a non-empty
							// body. The entry is rechecked either way, so a failed download still
							// refreshes its state from the existing file.
							if (resp != null && resp.status == 200 && !TextUtils.isEmpty(resp.content))
							{
								String encryptContent = MSDKCryptUtils.encrypt(context, resp.content);
								FileUtils.write(psc.getPopupFilePath(context), encryptContent.getBytes());
							}
							psc.checkLegality(context);
						}
					}
					// Stores the same set object again after its entries were updated in place.
					popupConfigSetHolder.set(set);
				}


				//检查公告配置文件,并更新最新的公告配置文件数据
				MSDKPopupConfigSet latestSet = checkAndUpdateConfigSet();

				//如果检查到最新的公告配置并更新完成后，则在此替换更新
				if(latestSet != null){
					// A failed or unparsable fetch yields null and leaves the earlier set in
					// place.
					popupConfigSetHolder.set(latestSet);			
				}
			}
		});
		// 10 equals Thread.MAX_PRIORITY.
		thread.setPriority(10);
		thread.start();
	}
	
	/*
		从公告配置文件里加载公告集合配置数据  files/popup/MSDKPopup.config
	 */
	private MSDKPopupConfigSet loadConfigSetFromFile(File file)
	{
		// A missing file, an empty read, an empty decryption or bad JSON each end in null.
		if (file.exists())
		{
			//从文件里读取加密内容
			byte[] encryptBuf = FileUtils.read(file);
			if (encryptBuf != null && encryptBuf.length > 0)
			{
				//解密
				String content = MSDKCryptUtils.decrypt(context, encryptBuf, new MSDKCryptUtils.OnUpdateEncryptionListener()
				{
					// When decrypt hands plaintext back through this listener, it is encrypted
					// again and the same file is overwritten, so the stored copy is rewritten
					// during the read.
					@Override
					public void onUpdate(byte[] buf)
					{
						String encryptContent = MSDKCryptUtils.encrypt(context, buf);
						//重新加密后更新公告配置文件
						FileUtils.write(file.getAbsolutePath(), encryptContent.getBytes());
					}
				});
				if (!TextUtils.isEmpty(content))
				{
					try
					{
						JSONObject jsonObj = new JSONObject(content);
						
						// The set can still be uninitialised if the "popups" key is missing;
						// callers test isInited.
						MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObj);
						
						return configSet;				
					}
					catch (JSONException e)
					{
						MSDKPopupLog.e(e.toString());
					}
				}
			}
		}
		
		return null;
	}
	
	//删除html目录中不再使用的公告文件
	private void deleteNoUseConfigFile(ArrayList<MSDKPopupConfig> configs)
	{
		// A null or empty list deletes nothing, so an empty configuration never clears the html
		// directory.
		if (configs != null && configs.size() > 0)
		{
			//html目录下的文件都是下载过的公告内容文件
			File dir = MSDKPopupConfig.getHtmlFileDir(context);
			if (dir.exists() && dir.isDirectory())
			{
				HashSet<String> validPaths = new HashSet<>(configs.size());
				for (MSDKPopupConfig config : configs)
				{
					//非assets配置的公告文件路径为有效路径
					if (!config.isAssetsConfig())
					{
						// Assets entries are left out, so a downloaded file whose path matches
						// only an assets entry counts as unused and is deleted.
						validPaths.add(config.getPopupFilePath(context));
					}
				}
				
				File[] htmlFiles = dir.listFiles();
				//遍历html目录下所有文件，不在有效路径集合中的文件删除掉
				if (htmlFiles != null)
				{
					for (File htmlFile : htmlFiles)
					{
						// Paths are compared as strings, so getPopupFilePath must give the same
						// absolute form as File.getAbsolutePath for a file to survive.
						if (!validPaths.contains(htmlFile.getAbsolutePath()))
						{
							htmlFile.delete();
						}
					}
				}
			}
		}
	}
	
	//先读取assets文件里的本地配置，在读取缓存里的公告配置 从assets和cache里分别加载公告配置集合数据
	private MSDKPopupConfigSet loadLocalConfigSet()
	{
		//加载assets文件里的配置数据
		assetsPopupConfigSet = loadAssetsConfigSet();
		
		//加载缓存下的所有配置数据  data/user/0/package_name/files/popup/MSDKPopup.config
		File file = getMSDKPopupConfigFile();
		// Assets are parsed first in every case, so assetsPopupConfigSet is ready for the later
		// network merge even when the cache wins.
		if (file.exists())
		{
			MSDKPopupConfigSet popupConfigSet = loadConfigSetFromFile(file);
			
			// An unreadable or uninitialised cache falls back to the assets set alone, which may
			// itself be null.
			if (popupConfigSet != null && popupConfigSet.isInited())
			{
				//将assets里的本地配置数据和本地保存的配置数据进行验证和合并
				if (assetsPopupConfigSet != null)
				{
					//把assets配置合并到缓存配置中
					popupConfigSet = checkEffectivenessAndMerge(popupConfigSet, assetsPopupConfigSet);
					//删除多余的只展示一次的记录
					deleteRedundancyOneTimeRecords(popupConfigSet, assetsPopupConfigSet);
				}
				
				//删除废弃的配置文件
				deleteNoUseConfigFile(popupConfigSet.popupConfigs);
				
				popupConfigSet.checkLegality(context, null);
				
				return popupConfigSet;
			}
		}

		return assetsPopupConfigSet;
	}

	/**
	 * 从本地 Assets 目录中读取配置文件
	 * assets/popup/MSDKPopupLocal.config  ---> Buffer缓存区 --> content --> jsonObj ---> configSet
	 */
	//从assets文件夹里加载公告配置数据
	private MSDKPopupConfigSet loadAssetsConfigSet()
	{
		//加载文本数据
		byte[] localContent = FileUtils.readAssets(context, LOCAL_POPUP_CONFIG);  //assets/popup/MSDKPopupLocal.config
		if (localContent != null && localContent.length > 0)
		{
			try
			{
				//公告json配置文件是一个json对象，对象的键为popups，值为json数组，数组的每个元素为一条公告配置
				JSONObject jsonObj = new JSONObject(new String(localContent));
				
				MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(jsonObj);  //解析json对象
				// Only an initialised set is checked and returned; empty assets, bad JSON or a
				// missing "popups" key give null.
				if (configSet.isInited())
				{
					//检测配置及公告内容是否合法
					configSet.checkLegality(context, null);
					return configSet;
				}
			}
			catch (JSONException e)
			{
				MSDKPopupLog.e(e.toString());
			}

		}
		
		return null;
	}
	
	//从服务器拉取最新的公告配置数据并缓存到本地
	private MSDKPopupConfigSet checkAndUpdateConfigSet()
	{
		//从服务器拉取最新的公告配置数据
		PopupsInfoRet popupsInfoRet = MSDKPopupHttpUtils.getInfo();
		//拉取成功
		if (popupsInfoRet != null && popupsInfoRet.code == 0 && !TextUtils.isEmpty(popupsInfoRet.popupsStr))
		{
			try
			{
				//解析拉取成功的最新的公告配置文本
				JSONArray popupsArr = new JSONArray(popupsInfoRet.popupsStr);
				
				//生成最新公告配置数据的集合的对象
				MSDKPopupConfigSet configSet = new MSDKPopupConfigSet(popupsArr);
				// An uninitialised remote set makes the method return null, so the holder keeps
				// its current set.
				if (configSet.isInited())
				{
					// Reloads assets when the earlier load failed or never ran; if it fails again,
					// the merge below leaves the remote set unchanged.
					if (assetsPopupConfigSet == null)
					{
						assetsPopupConfigSet = loadAssetsConfigSet();
					}
					
					//将服务器端最新的配置与本地assets配置合并
					configSet = checkEffectivenessAndMerge(configSet, assetsPopupConfigSet);

					//删除多余的只展示一次的记录
					deleteRedundancyOneTimeRecords(configSet, assetsPopupConfigSet);
					
					//将刷新后的公告配置数据保存到文件中
					String content = configSet.toJsonString();
					if (!TextUtils.isEmpty(content))
					{
						String encryptContent = MSDKCryptUtils.encrypt(context, content);
						if (!TextUtils.isEmpty(encryptContent))
						{
							// The file is written only when both the JSON text and its encryption
							// are non-empty; a failed save is logged and the merged set is still
							// returned.
							FileUtils.write(getMSDKPopupConfigFile().getAbsolutePath(), encryptContent.getBytes());
						}
						else
						{
							MSDKPopupLog.e("encryptContent of remote popupConfigs is empty");
						}
					}
					else
					{
						MSDKPopupLog.e("content of remote popupConfigs is empty");	
					}
					
					//拉取完成后，对公告配置进行校验，不合法的重新下载内容
					configSet.checkLegality(context, new CheckPopupConfigCallback(context));
					return configSet;
				}
			}
			catch (JSONException e)
			{
				MSDKPopupLog.e(e.toString());
			}
		}
		
		return null;
	}

	//把 contentSet 合并到 configSet 中
	// 1、configSet 中没有的 scene，克隆 contentSet 的配置加入 configSet
	// 2、configSet 中已有的 scene，若其 publishTime 比 contentSet 中的小，则用 contentSet 的配置内容覆盖
	private MSDKPopupConfigSet checkEffectivenessAndMerge(MSDKPopupConfigSet configSet, MSDKPopupConfigSet contentSet)
	{

		// The if guards only the loop; when either set is null or uninitialised, configSet is
		// returned untouched.
		if (configSet != null && contentSet != null && configSet.isInited() && contentSet.isInited())

			for (MSDKPopupConfig psc : contentSet.popupConfigs){

				// Example: the cache has scene "a" with publishTime 100 and assets has "a" with
				// 200, so the cached entry copies the assets one. Assets scene "b" has no match,
				// so a clone is added to the list and to both indexes.
				MSDKPopupConfig configPopupConfig = configSet.sceneConfigMap.get(psc.scene); //根据scene获取已存在的配置

				if (configPopupConfig == null)
				{
					MSDKPopupConfig pscResClone = psc.clone();
					configSet.popupConfigs.add(pscResClone);

					configSet.sceneConfigMap.put(psc.scene, pscResClone);  //加入 scene映射集合

					ArrayList<MSDKPopupConfig> scenePopups = configSet.sceneTypeConfigMap.get(psc.sceneType.id); //根据scenetype获取配置集合
					if (scenePopups == null)
					{
						scenePopups = new ArrayList<>();
						configSet.sceneTypeConfigMap.put(psc.sceneType.id, scenePopups);
					}
					// The clone is appended to the end of its type list; the list is not sorted
					// again here.
					scenePopups.add(pscResClone);  //加入scenetype集合
				}
				else if (configPopupConfig.publishTime < psc.publishTime)
				{
					configPopupConfig.copy(psc);
				}
				
			}

		
		return configSet;
	}

	//删除两个集合中都不存在的只展示一次的记录
	private void deleteRedundancyOneTimeRecords(MSDKPopupConfigSet configSet, MSDKPopupConfigSet contentSet)
	{
		MSDKPopupLog.d("deleteRedundancyOneTimeRecords");
		//把configSet的唯一key类型为 once 的 字符串加入到集合去
		HashSet<String> availiableSigs = new HashSet<>();
		// Signatures of ONCE-frequency entries from both sets are collected into one set, so
		// duplicates collapse.
		for (MSDKPopupConfig c : configSet.popupConfigs)
		{
			if (c.frequency == MSDKPopupConfig.Frequency.ONCE && !availiableSigs.contains(c.sig))
			{
				availiableSigs.add(c.sig);
			}
		}
		//把contentSet的唯一key类型为 once 的  字符串加入到集合去
		for (MSDKPopupConfig c : contentSet != null ? contentSet.popupConfigs : new ArrayList<MSDKPopupConfig>())
		{
			if (c.frequency == MSDKPopupConfig.Frequency.ONCE && !availiableSigs.contains(c.sig))
			{
				availiableSigs.add(c.sig);
			}
		}
		
		//删除集合FileName的所有数据，除了availiableSigs里面的key集合
		String name = "MSDKPopupFrequencyOnce";  //集合key
		// Every item stored under this name whose key is not among the collected signatures is
		// removed.
		MSDKPopupSpUtils.deleteAllItemsWithout(context, name, availiableSigs);
	}
	
	private File getMSDKPopupConfigFile()
	{

		// The result is files/popup/MSDKPopup.config inside the app's internal files directory.
		File dir = context.getFilesDir();  //data/user/0/package_name/files
		//"%s%s%s"  dir/popup/MSDKPopup.config
		return new File(dir, String.format("%s%s%s", POPUP_CONFIG_DIR, File.separator, POPUP_CONFIG_FILENAME));

	}
	
	/**
	 * Passed only after a remote fetch. onSucc does nothing; onFail re-downloads content for
	 * failed entries, then checks each of them again.
	 */
	static class CheckPopupConfigCallback implements ICheckPopupConfigCallback
	{
		private Context context;
		
		public CheckPopupConfigCallback(Context context)
		{
			this.context = context;
		}
		
		@Override
		public void onSucc()
		{
			
		}

		@Override
		public void onFail(ArrayList<MSDKPopupConfig> unavailiableConfigs)
		{
			for (MSDKPopupConfig psc : unavailiableConfigs)
			{
				// Entries of other content types are not re-fetched and keep their failed state.
				if (   psc.contentType == MSDKPopupConfig.ContentType.RICH_TEXT
					|| psc.contentType == MSDKPopupConfig.ContentType.HTML
					|| psc.contentType == MSDKPopupConfig.ContentType.PLUGIN)
				{
					//富文本、HTML或插件类型的公告，重新从网络上拉取一次内容，并缓存下来
					HttpUtils.Response resp = MSDKPopupHttpUtils.doGet(Uri.parse(psc.uri));
					if (resp != null && resp.status == 200 && !TextUtils.isEmpty(resp.content))
					{
						//加密后写入本地文件
						String encryptContent = MSDKCryptUtils.encrypt(context, resp.content);
						FileUtils.write(psc.getPopupFilePath(context), encryptContent.getBytes());
					}

					//重新校验配置信息
					psc.checkLegality(context);
				}
			}
		}
		
	}
	
}
