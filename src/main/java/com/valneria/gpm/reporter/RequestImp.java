/*
 * Uploads performance report files and network info to a configured server over HTTP POST, then
 * feeds the server's JSON reply into native code. Static entry points forward to a single instance
 * built by initOnce. The base URL is fixed when that instance is built, so SetUploadURL has to run
 * before initOnce to take effect. report and reportNetWork both pass device fields as URL-encoded
 * request headers to request, which retries, follows at most one redirect and returns the body of
 * a 200 reply. reportNetWork then hands the reply to GetServerInfo, which queues record id and
 * file name pairs for GetUploadFileName, posts trace-route rules, syncs server time using the
 * responseTime that request recorded, and passes storage info to CosTokenManager.
 */
package com.valneria.gpm.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.JsonReader;

import com.valneria.gpm.constants.APMConstant;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.standalonecc.CCFetcher;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.FileUtil;
import com.valneria.gpm.utils.GPMLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Singleton that posts report files and device fields to one base URL and parses the server's
 * reply. The URL comes from SetUploadURL or the manifest meta-data VALNERIA.REPORT_URL, and stays
 * "NA" when neither is set.
 */
public class RequestImp {
	/**
	 * Key prefixes in the server's strategyMap. GetServerInfo strips them and pairs entries that
	 * share the same remaining suffix.
	 */
	public static final String RECORD_ID_PREFIX = "recordId_"; 
	public static final String FILE_NAME_PREFIX = "fileName_";

    /**
     * Trace-route task prefixes. Target, scene and counter entries with the same suffix describe
     * one task.
     */
    public static final String TRACE_ROUTE_TARGET_PREFIX = "tr_task_target_"; 
    public static final String TRACE_ROUTE_SCENE_PREFIX = "tr_task_scene_"; 
    public static final String TRACE_ROUTE_COUNTER_PREFIX = "tr_task_counter_";

    /**
     * Milliseconds, applied by getHttpUrlConnection to every connection.
     */
    public static final int CONNECT_TIMEOUT = 30000;
	public static final int READ_TIMEOUT = 10000;
	
	public static final int RETRY_TIMES = 1;	
	public static final int RETRY_PERIOD = 10 * 1000;
	/**
	 * Because request checks redirect_times with <=, one redirect is followed, and a second
	 * redirect ends the loop with no result.
	 */
	public static final int MAX_REDIRECT_TIMES = 1;

	/**
	 * Stays "NA" when neither source gives a URL. The constructor then skips enabling standalone
	 * reporting, and requests go to "NA" plus a path, which getHttpUrlConnection cannot open, so
	 * every attempt fails.
	 */
	private String url = "NA";
	private String mAppid = "";
	private String mOpenId = "";
	private DeviceInfoHelper mDeviceInfo = null;
	private Context mContext = null;

	/**
	 * Flat list holding a record id followed by its file name. GetServerInfo fills it and
	 * GetUploadFileName drains it, both under mUploadFileListLockObject.
	 */
	private ArrayList<String> mUploadFileList;
	private static Object mUploadFileListLockObject = new Object();

    /**
     * Storage fields from the cosInfo reply object. Entries are added or overwritten across
     * replies and never removed in this class.
     */
    private Map<String, String> cosInfoHashMap;
    private static Object cosInfoHashMapLockObject = new Object();

    /**
     * Holds the first value of each header, set on a 200 reply only. request never clears it, so
     * it keeps the headers of the last successful reply.
     */
    public Map<String, String> responseHeaders= null;
    
    /**
     * Wall-clock milliseconds at which the last 200 reply arrived, or 0 before then or after a
     * failed request. GetServerInfo passes it with flushTime to syncServerTime.
     */
    private long responseTime = 0;
    
	private static RequestImp instance = null;
	/**
	 * Empty until SetUploadURL is called, and read only in the constructor.
	 */
	private static String url_by_api_ = "";
    private static final String PRE_PREFIX = "pre-";
	
	private RequestImp(Context context, String appid, String openid, DeviceInfoHelper devInfo) {
        mUploadFileList = new ArrayList<String>();
        cosInfoHashMap = new HashMap<String, String>();
		mContext = context;
		mAppid = appid;
		mOpenId = openid;
		mDeviceInfo = devInfo;
		
		// The manifest value is read only when no URL came through SetUploadURL. An API URL is
		// used as given, without the perf-path stripping below.
		if (url_by_api_.equals("")) {
	        PackageManager packageManager = mContext.getPackageManager();
	        if (packageManager != null) {
		        ApplicationInfo appInfo = null;
		        try {
		            appInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
		            if (appInfo.metaData != null) {
		                this.url = appInfo.metaData.getString("VALNERIA.REPORT_URL", this.url);
		            }
                    GPMLogger.d("getManifestTargetURL: " + this.url);
                    // strip the perf report path so that only the base URL remains
                    if (this.url.endsWith("/apmApi/android/perf")) {
                    	this.url = this.url.substring(0, this.url.length() - 20);
                    }
		        } catch (PackageManager.NameNotFoundException e) {
                    GPMLogger.d("getManifestTargetURL " + e.getMessage());
		        }
	        }
		} else {
			this.url = url_by_api_;
		}
		
        if (!this.url.equals("NA")) {
            GPMNativeHelper.enableStandaloneReport();
            if (FileUtil.CheckDebugFile("__apm_cc_pre")) {
                int at = this.url.indexOf("://") + 3;
                this.url = this.url.substring(0, at) + PRE_PREFIX + this.url.substring(at);
                GPMLogger.e("Use prepub test:" + this.url);
            }
        }
	}
	
    /**
     * Returns true for strategy keys that are neither upload pairings nor trace-route tasks, and
     * the "tr_task_" test covers all three trace-route prefixes. For example, "fileName_a" gives
     * false and "sampleRate" gives true.
     */
    public static boolean IsCloudControlFiled(String str) {
        if (str.startsWith(FILE_NAME_PREFIX) || str.startsWith(RECORD_ID_PREFIX) || str.startsWith("tr_task_")) {
            return false;
        }
        return true;
    }
	
	/**
	 * Only affects instances built afterwards, since the constructor reads url_by_api_ once.
	 */
	public static void SetUploadURL(String url) {
		url_by_api_ = url;
	}
	
	/**
	 * Later calls are ignored, so the context, ids and device info of the first call stay in use.
	 */
	public static void initOnce(Context context, String appid, String openid, DeviceInfoHelper devInfo) {
		if (instance == null) {
			instance = new RequestImp(context, appid, openid, devInfo);
		}
	}

	/**
	 * type is compared with ReportType ordinals. Scene data goes to the perf path and in-time data
	 * to the file path, both read from the "valneria_report" file. Any other type, a missing
	 * instance or an exception returns false.
	 */
	public static boolean reportByValneRia(int type) {
		try {
            if (instance != null) {
            	if (type == APMConstant.ReportType.kSceneData.ordinal()) {
            		return instance.report("valneria_report", "/apmApi/android/perf", RETRY_TIMES, 0);
            	} else if (type == APMConstant.ReportType.kInTimeData.ordinal()) {
            		return instance.report("valneria_report", "/apmApi/android/file", RETRY_TIMES, 0);
            	}
            }
        } catch (Exception e) {
        	GPMLogger.e("reportByValneRia failed: " + e.getMessage());
        }

        return false;
	}
	
	/**
	 * Posts "valneria_file_report" to the file path with up to 5 attempts one second apart. Unlike
	 * reportByValneRia, it does not catch exceptions.
	 */
	public static boolean uploadFileByValneRia() {
        if (instance != null) {
        	return instance.report("valneria_file_report", "/apmApi/android/file", 5, 1);
        }
        return false;
	}
	
	public static void reportNetWorkByValneRia(boolean standalone) {
        if (instance != null) {
            instance.reportNetWork(standalone);
        }
	}
	
    /**
     * Hands over the pending uploads as alternating record id and file name and empties the list,
     * so each one is handed over once. It returns an empty array when there is no instance or
     * nothing is pending.
     */
    public static String[] GetUploadFileName() {
        synchronized (mUploadFileListLockObject) {
	        if (instance != null && !instance.mUploadFileList.isEmpty()) {
	        	String[] array = new String[instance.mUploadFileList.size()];
	            instance.mUploadFileList.toArray(array);
	            instance.mUploadFileList.clear();
	            return array;
	        }
        }
        return new String[0];
    }
	
	// 上传文件
	public boolean report(String filename, String base_uri, int retry_times, int retry_itl) {
		int ret_code;
		if (mContext == null) {
			return false;
		}
		
		if (!FileUtil.checkFileExists(mContext, filename)) {
			return false;
		}
		
		File file = mContext.getFileStreamPath(filename);
		if (file.length() == 0) {
			return false;
		}
		
        // These fields become request headers in executePost. mDeviceInfo is dereferenced here, so
        // it has to be non-null.
        Map<String, String> nvps = new HashMap<String, String>();
        nvps.put("platformId", "0");
        nvps.put("appId", mAppid);
        nvps.put("userId", mOpenId);
        nvps.put("model", mDeviceInfo.mModel);
        nvps.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));

        nvps.put("deviceId", SessionState.getInstance().getUniversalSessionId());
        nvps.put("appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion);
        nvps.put("bundleId", mDeviceInfo.mBundleId);
        nvps.put("sdkVersion", Integer.toString(839));
        
        byte[] response = request(url + base_uri, file, nvps, retry_times, retry_itl);
        file.delete();
        ret_code = (response != null ? 1 : 0);
        if (ret_code == 0) {
        	return false;
        } else {
        	return true;
        }
	}

    /**
     * Parses the JSON reply of the networking request, skipping top-level keys other than
     * flushTime, strategyMap and cosInfo. Inside strategyMap, an entry is kept only when it has a
     * known prefix, a non-empty suffix and a non-empty value, and the suffix becomes its map key.
     * On IOException the remaining steps, including time sync and the token update, are skipped.
     */
    private void GetServerInfo(byte[] response) {
        HashMap<String, String> resultMap = new HashMap<>();
        HashMap<String, String> fileNameMap = new HashMap<>();
        HashMap<String, String> traceRouteMap = new HashMap<>();
        HashMap<String, String> traceRouteSceneMap = new HashMap<>();
        HashMap<String, String> traceRouteCounterMap = new HashMap<>();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(response);
        JsonReader reader = null;
        long ftm = 0;
        try {
            reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("flushTime")) {
                    ftm = reader.nextLong();
                    continue;
                } else if (name.equals("strategyMap")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String m = reader.nextName();
                        String v = reader.nextString();
                        if (m.startsWith(FILE_NAME_PREFIX) && m.length() > FILE_NAME_PREFIX.length() && !v.isEmpty()) {
                            String m_name = m.substring(FILE_NAME_PREFIX.length());
                            fileNameMap.put(m_name, v);
                        } else if (m.startsWith(RECORD_ID_PREFIX) && m.length() > RECORD_ID_PREFIX.length() && !v.isEmpty()) {
                            String m_name = m.substring(RECORD_ID_PREFIX.length());
                            resultMap.put(m_name, v);
                        } else if (m.startsWith(TRACE_ROUTE_TARGET_PREFIX) && m.length() > TRACE_ROUTE_TARGET_PREFIX.length() && !v.isEmpty()) {
                            String m_name = m.substring(TRACE_ROUTE_TARGET_PREFIX.length());
                            traceRouteMap.put(m_name, v);
                        } else if (m.startsWith(TRACE_ROUTE_SCENE_PREFIX) && m.length() > TRACE_ROUTE_SCENE_PREFIX.length() && !v.isEmpty()) {
                            String m_name = m.substring(TRACE_ROUTE_SCENE_PREFIX.length());
                            traceRouteSceneMap.put(m_name, v);
                        } else if (m.startsWith(TRACE_ROUTE_COUNTER_PREFIX) && m.length() > TRACE_ROUTE_COUNTER_PREFIX.length() && !v.isEmpty()) {
                            String m_name = m.substring(TRACE_ROUTE_COUNTER_PREFIX.length());
                            traceRouteCounterMap.put(m_name, v);
                        }
                    }
                    reader.endObject();
                } else if (name.equals("cosInfo")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String k = reader.nextName();
                        String v = reader.nextString();
                        synchronized (cosInfoHashMapLockObject) {
                            cosInfoHashMap.put(k, v);
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            
            // 将fileName与taskId pair起来
            for (String nm : fileNameMap.keySet()) {
                if (resultMap.containsKey(nm)) {
                    synchronized (mUploadFileListLockObject) {
                        mUploadFileList.add(resultMap.get(nm));
                        mUploadFileList.add(fileNameMap.get(nm));
                        GPMLogger.d("add upload file by network " + resultMap.get(nm) + " " + fileNameMap.get(nm));
                    }
                }
            }

            // first is true only for the first rule posted from this reply. A missing scene gives
            // an empty name, and a missing or non-numeric counter gives -1. Scene or counter
            // entries without a matching target are dropped.
            boolean first = true;
            for (String rt : traceRouteMap.keySet()) {
                String target = traceRouteMap.get(rt);
                String name = "";
                if (traceRouteSceneMap.containsKey(rt)) {
                    name = traceRouteSceneMap.get(rt);
                }
                
                int count = -1;
                if (traceRouteCounterMap.containsKey(rt)) {
                    try {
                        count = Integer.parseInt(traceRouteCounterMap.get(rt));
                    } catch (Exception ignored) {}
                }
                GPMNativeHelper.PostTraceRouteTaskRules(target, name, count, first);
                first = false;
            }
            
            GPMLogger.d("Server sync " + ftm + " " + responseTime);
            // ftm stays 0 when the reply has no flushTime.
            GPMNativeHelper.syncServerTime(ftm, responseTime, 2);
            
            // Save cosInfo
            synchronized (cosInfoHashMapLockObject) {
                CosTokenManager.getInstance().updateCosToken(cosInfoHashMap);
            }
        } catch (IOException e) {
            GPMLogger.w(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
	
	// post network info to server
	public void reportNetWork(boolean standalone) {
        if (mContext != null) {
            // report platform
            Map<String, String> nvps = new HashMap<String, String>();
            nvps.put("platformId", "0");
            nvps.put("appId", mAppid);
            nvps.put("userId", mOpenId);
            nvps.put("model", mDeviceInfo.mModel);
            nvps.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));

            nvps.put("deviceId", SessionState.getInstance().getUniversalSessionId());
            nvps.put("appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion);
            nvps.put("bundleId", mDeviceInfo.mBundleId);
            nvps.put("sdkVersion", Integer.toString(839));

            byte[] response = request(url + "/apmApi/android/networking", null, nvps, 5, 1);
            if (response != null && response.length > 0) {
                GPMLogger.d("netwk rt " + response.length);
                if (!standalone) {
                    CCFetcher.storeStandaloneCC(mContext, response);
                }
                GetServerInfo(response);
            }
        }
	}
	
	/**
	 * Loops until it gets a 200 reply, uses up retry_times attempts, or sees more than
	 * MAX_REDIRECT_TIMES redirects. It returns the body read by readResponse, or null. Each
	 * attempt builds a new connection through executePost, so the file body is sent again every
	 * time.
	 */
	public byte[] request(String base_url, File file, Map<String, String> nvps,
			int retry_times, int retry_period) {
		String url = base_url;
        GPMLogger.d("rqs url "+base_url);
        
        byte[] result = null;
        
        responseTime = 0;
		
		if (url == null) {
			GPMLogger.e("reportByValneRia, Failed for no URL.");
			return result;
		}
		
		int max_retry = MAX_REDIRECT_TIMES;
        int redirect_times = 0;
		int try_times = 0;
		boolean already_retry = false;
		
		while (try_times < retry_times && redirect_times <= max_retry) {
			// A redirect sets already_retry, so the next pass goes straight to the new location
			// without sleeping or counting an attempt.
			if (!already_retry) {
				try_times++;
				if (try_times > 1) {
                    GPMLogger.d("try time: " + try_times);
					// retry_period is in seconds. uploadFileByValneRia passes 5 tries and 1, so
					// it makes up to 5 attempts 1 s apart. reportByValneRia passes RETRY_TIMES
					// and 0, so it makes a single attempt.
					SystemClock.sleep(1000 * retry_period);
				}
			} else {
				already_retry = false;
			}
			
			HttpURLConnection httpConn = executePost(url, file, nvps);

			// A failed post still counts as an attempt, since try_times was already incremented.
			if (httpConn == null) {
				GPMLogger.e("Failed to execute post.");
				continue;
			}
			// 获取响应中的文件内容
			try {
				int responseCode = httpConn.getResponseCode();
				GPMLogger.i("ret code " + responseCode);
                if(responseCode == HttpURLConnection.HTTP_OK){
					responseHeaders = getResponseHeaders(httpConn);
	                responseTime = System.currentTimeMillis();
	                result = readResponse(httpConn);
	                break;
                } else {
                    // check redirection
                    if (!isRedirect(responseCode)) {
                        // A non-redirect failure such as 500 uses up an attempt, and the next
                        // attempt follows the sleep.
                        continue;
                    }

                    String redirectLocation = httpConn.getHeaderField("Location");
                    // A redirect with no Location header ends all attempts with a null result.
                    if (redirectLocation == null) {
                        GPMLogger.e("Failed to redirect: %d" + responseCode);
                        break;
                    }
                    redirect_times++;
                    GPMLogger.i("redirect code: " + responseCode + " ,to: " + redirectLocation);
                    // Resetting try_times gives the new location a full set of retry_times
                    // attempts.
                    try_times = 0;
                    already_retry = true;
                    url = redirectLocation;
                }
			} catch (IOException e) {
                GPMLogger.e("getResponse "+e.getMessage());
				continue;
			} finally {
				try {
					// Runs on every path, including the break after a 200 body has been read.
					httpConn.disconnect();
				} catch (Throwable t) {
				}
			}
		}
		
		return result;
	}
	
	//得到响应头
    private Map<String, String> getResponseHeaders(HttpURLConnection connection){
    	Map<String, String> respHeaders = new HashMap<String, String>();
    	Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers == null || headers.size() == 0) {
            return null;
        }
        Set<Map.Entry<String, List<String>>> entrys = headers.entrySet();
        for(Map.Entry<String, List<String>> entry : entrys) {
            List<String> values = entry.getValue();
            if(values == null || values.size() < 1) {
                continue;
            }
            String value = values.get(0);
            respHeaders.put(entry.getKey(), value);
        }
        return respHeaders;
    }
	
	/**
	 * Reads the whole body into memory, taking it from the error stream for non-200 codes. Returns
	 * null if reading throws, and an empty array for an empty body.
	 */
	protected byte[] readResponse(HttpURLConnection httpConn) {
		if (httpConn == null) {
			return null;
		}
		
		byte[] ret = null;
		BufferedInputStream is = null;
        InputStream inputStream = null;
		
		try {
            if(httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
                inputStream = httpConn.getInputStream();
            } else {
                inputStream = httpConn.getErrorStream();
            }
            is = new BufferedInputStream(inputStream);
            // 将响应内容转换为字符串
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            ret = outStream.toByteArray();
		} catch (Throwable e) {
			GPMLogger.w(e.getMessage());
		} finally {
			try {
				if(is != null)
    				is.close();
			} catch (Throwable t) {
			    t.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends each nvps entry as a header with its value URL-encoded as UTF-8, then writes the file
	 * as the body, or a single zero byte when file is null. It returns the connection without
	 * reading the reply, which request then reads. On any failure it closes the stream,
	 * disconnects and returns null.
	 */
	protected HttpURLConnection executePost(String destUrl, File file,
			Map<String, String> nvps) {
		if (destUrl == null) {
			GPMLogger.e("destUrl is null.");
			return null;
		}
		// Runs before every connection, so the default HTTPS socket factory is rebuilt each time.
		trustAllHosts();
		HttpURLConnection httpConn = getHttpUrlConnection(destUrl);
		if (httpConn == null) {
			GPMLogger.e("Failed to get HttpURLConnection object.");
			return null;
		}
		
		FileInputStream fis = null;
		OutputStream os = null;		
		
		try {
			if (nvps != null && nvps.size() > 0) {
				Iterator<Map.Entry<String, String>> iterator = nvps.entrySet().iterator();
				String key;
				String value;
				while (iterator.hasNext()){
					Map.Entry<String, String> entry = iterator.next();
					key = entry.getKey();
					value = entry.getValue();
                    GPMLogger.d("key = " + key + ", value = " + value);
                    httpConn.setRequestProperty(key, URLEncoder.encode(value, "utf-8"));
				}
			}	
			
			// The output stream is opened only after all headers are set, because opening it
			// connects and HttpURLConnection rejects header changes after that.
			os = httpConn.getOutputStream();
			
			if (file != null) {
				fis = new FileInputStream(file);
                GPMLogger.d("outputStream.write...");

				byte[] buf = new byte[1024];
				int read, totalSz = 0;
				while ((read = fis.read(buf)) != -1) {
					totalSz += read;
					os.write(buf, 0, read);
				}
                GPMLogger.i(destUrl + " outputStream.write done, totalSz: " + totalSz);
			} else {
				os.write(0x00);
			}
			
		} catch (Throwable e) {
			GPMLogger.e("Failed to upload, please check your network. " + e.getMessage());
	        try {
	        	if (os != null) {
	        		os.close();
	        	}
	        } catch (Exception ex) {
	        }
	        httpConn.disconnect();
	        return null;
		} finally {
	        try {
	        	if (fis != null) {
	        		fis.close();
	        	}
	        } catch (Exception ex) {
	        }
		}
		
		return httpConn;
	}

	/**
	 * Redirects are not followed automatically, so that request can count them against
	 * MAX_REDIRECT_TIMES. Returns null for a malformed URL or any other error.
	 */
	protected HttpURLConnection getHttpUrlConnection(String destUrl) {
        HttpURLConnection uc = null;
		try {
            URL url = new URL(destUrl);
            uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(CONNECT_TIMEOUT);
            uc.setReadTimeout(READ_TIMEOUT);
            uc.setDoOutput(true);
            uc.setDoInput(true);
            uc.setRequestMethod("POST");
            uc.setUseCaches(false);
            uc.setInstanceFollowRedirects(false);
        } catch (Throwable t) {
            GPMLogger.e(t.getMessage());
            return null;
        }
        return uc;
	}
	
	// Installs a TLS socket factory that verifies server certificates with the platform's default trust store
	private static void trustAllHosts() {
        try { 
            SSLContext sc = SSLContext.getInstance("TLS"); 
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) { 
        	e.printStackTrace();
        } 
	}

	/**
	 * Covers 301, 302, 303 and 307. request treats any other non-200 code, 308 included, as a
	 * failed attempt.
	 */
	protected boolean isRedirect(int responseCode)
	{
		return responseCode == HttpURLConnection.HTTP_MOVED_PERM
			|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
			|| responseCode == HttpURLConnection.HTTP_SEE_OTHER
			|| responseCode == 307; // Temporary Redirect
	}
}
