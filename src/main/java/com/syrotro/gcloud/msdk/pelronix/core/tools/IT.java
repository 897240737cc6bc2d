/*
 * Static helpers shared across the SDK layer. They cover JSON field readers that fall back to
 * defaults, config lookups forwarded to MSDKTools and MSDKPIXINI, package and device queries, APK
 * channel and tracker-token readers, bitmap save, scale and load routines, and report and
 * JS-callback forwarding. Most methods stand alone and keep no state; the only mutable static is
 * the counter behind createSequenceId. Asynchronous work flows through httpGet, which runs each
 * request on its own thread and answers through an MSDKInnerCallback. queryBitmap builds on it,
 * mixing synchronous file and content-URI decoding with network fetches, and fires its callback
 * once every path has settled.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.report.MSDKReport;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;
import com.syrotro.gcloud.msdk.tools.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IT {
    // http请求 配置
    protected static final String LABEL_HTTP_TIMEOUT = "MSDK_HTTP_TIMEOUT";
    /**
     * Default connect and read timeout in milliseconds. httpGet passes it as a string default to
     * the string config lookup and parses the result, so the MSDK_HTTP_TIMEOUT entry is expected
     * to hold a decimal millisecond count.
     */
    protected static final int DEFAULT_TIME_OUT = 15000;

    /**
     * Counter appended to each sequence id. createSequenceId increments it before use and resets
     * it once it reaches 420000000, so ids end in 1 through 420000000 before starting again at 1.
     */
    private static int seqIdPrimaryIndex = 0;

    /**
     * Empty subclass that exposes the MetaDataUtils helpers under the IT.Meta name; it adds no
     * members of its own.
     */
    public static class Meta extends MetaDataUtils{ }

    /**
     * 在 UI 线程弹出 Toast 提示
     * @param alertString 提示内容
     */
    public static void showEnvAlert(final String alertString) {
        // The activity serves both as the Toast context and as the target of runOnUiThread.
        // Without one, the alert is dropped after logging, so nothing is shown before an activity
        // is available.
        final Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            MSDKLog.e("", "MSDKPlatform.getActivity() is null");
            return;
        }
        // Posting to the UI thread lets callers on background threads show the toast, since a
        // Toast must be created on a thread with a Looper.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, alertString, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 判断是否为debug版本
     * @return
     */
    public static boolean isDebug(){
        return MSDKPIXINI.isDebug();
    }


    /**
     * 判断字符串是否非空：
     * @param str
     * @return 非空且有内容：true，否则false
     */
    public static boolean isNonEmpty(String str){
        return str != null && str.length() > 0;
    }

    /**
     * 判断字符串是否空：
     * @param str
     * @return 为null或者空：true，否则false
     */
    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(List list){
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map map){
        return map == null || map.isEmpty();
    }

    /**
     * 获取 json 中的字符串类型的key 对应的value 值
     * @param jsonStr
     * @param key
     * @param defValue
     * @return 返回该key对应的value，不存在则返回默认值字符串：defValue.
     */
    public static String getJsonString(String jsonStr, String key, String defValue){
        if(!IT.isEmpty(jsonStr)) {
            try {
                // A malformed document and a missing key both end at defValue. A present key is
                // read with getString, which coerces numbers and booleans to their text, so
                // {"n":5} gives "5".
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject.has(key)) {
                    return jsonObject.getString(key);
                }
            } catch (JSONException e) {
                MSDKLog.d("",e.getMessage());
            }
        }
        return defValue;
    }

    /**
     * 获取 json 中的字符串类型的key 对应的value 值
     * @param jsonStr
     * @param key
     * @return 返回该key对应的value，若为空则返回空字符串""
     */
    public static String getJsonString(String jsonStr, String key){
        // Unlike the three-argument form, this logs parse failures at error level and falls back
        // to an empty string, so a returned "" cannot be told apart from a stored empty value.
        if(isEmpty(jsonStr)){
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if(jsonObject.has(key)){
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            MSDKLog.e("",e.getMessage());
        }
        return "";

    }

    /**
     * 获取 json 中的 int 类型的key 对应的value 值
     *
     * @param jsonStr
     * @param key
     * @param defValue
     * @return 返回该key对应的value，不存在则返回默认值: defValue.
     */
    public static int getJsonInt(String jsonStr, String key, int defValue){
        if(!isEmpty(jsonStr)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(jsonObject.has(key)){
                    // getInt accepts numbers and numeric strings and truncates doubles, so
                    // {"k":"7"} gives 7 and {"k":2.9} gives 2. A non-numeric value throws
                    // JSONException and lands on defValue.
                    return jsonObject.getInt(key);
                }
            } catch (JSONException e) {
                MSDKLog.d("",e.getMessage());
            }
        }
        return defValue;
    }

    /**
     * 缺省的默认值为 -1
     * @param jsonStr
     * @param key
     * @return
     */
    public static int getJsonInt(String jsonStr, String key){
        // Because -1 is the fallback, callers cannot distinguish a stored -1 from an absent or
        // unreadable key.
        return getJsonInt(jsonStr,key,-1);
    }

    /**
     * 获取 json 中的 long 类型的key 对应的value 值
     *
     * @param jsonStr
     * @param key
     * @param defValue
     * @return 返回该key对应的value，不存在则返回默认值: defValue.
     */
    public static long getJsonLong(String jsonStr, String key, long defValue){
        if(!isEmpty(jsonStr)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(jsonObject.has(key)){
                    // Same coercion as getJsonInt but to long, so values past the int range, such
                    // as 3000000000, come back intact.
                    return jsonObject.getLong(key);
                }
            } catch (JSONException e) {
                MSDKLog.d("",e.getMessage());
            }
        }
        return defValue;
    }

    /**
     * 获取 json 中的 boolean 类型的key 对应的value 值
     *
     * @param jsonStr
     * @param key
     * @return 返回该key对应的value，缺省则返回false.
     */
    public static boolean getJsonBoolean(String jsonStr, String key){
        if(isEmpty(jsonStr)){
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if(jsonObject.has(key)){
                // A value that is neither a boolean nor a "true"/"false" string throws and falls
                // through to false, the same result as a missing key.
                return jsonObject.getBoolean(key);
            }
        } catch (JSONException e) {
            MSDKLog.e("",e.getMessage());
        }
        return false;
    }
    /**
     * 获取 json 中的 boolean 类型的key 对应的value 值
     *
     * @param jsonStr
     * @param key
     * @param defValue
     * @return 返回该key对应的value，不存在则返回默认值: defValue.
     */
    public static boolean getJsonBoolean(String jsonStr, String key, boolean defValue){
        // Defaulted twin of the two-argument form; here parse errors are logged only at debug
        // level.
        if(!isEmpty(jsonStr)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(jsonObject.has(key)){
                    return jsonObject.getBoolean(key);
                }
            } catch (JSONException e) {
                MSDKLog.d("",e.getMessage());
            }
        }
        return defValue;
    }

    /**
     * 获取 ids 资源 ，如果找不到则打印异常堆栈.
     * @param resources
     * @param name
     * @param defType
     * @param defPackage
     * @return id , 找不到返回 0.
     */
    public static int loadIdByResource(Resources resources, String name, String defType, String defPackage){
        // getIdentifier reports a miss as 0 rather than throwing. The stack trace of an unthrown
        // exception is printed so the log shows which caller asked for the missing name, and 0 is
        // still returned for the caller to handle.
        int result = resources.getIdentifier(name, defType, defPackage);
        if(result == 0){
            new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found",name, defType, defPackage)).printStackTrace();
        }
        return result;
    }

    /**
     * 将图片 保存到 本地，返回对应的文件对象
     * @param context
     * @param bitamp
     * @param type
     * @param namePrefix
     * @param quality
     * @return file
     */
    public static File saveBitmapToLocal(Context context, Bitmap bitamp, String type, String namePrefix, int quality){
        // The directory comes from getStoragePath, so the file lands in external app storage when
        // available and otherwise under files/<type>. The millisecond timestamp keeps two saves
        // with the same prefix apart unless they happen in the same millisecond.
        File path = getStoragePath(context, type);
        File file = new File(path,namePrefix + System.currentTimeMillis() + ".jpeg");

        try{
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality is clamped into 1..100, so 0 becomes 1 and 150 becomes 100.
            quality = quality < 1 ? 1 : quality;
            quality = quality > 100 ? 100 : quality;
            bitamp.compress(Bitmap.CompressFormat.JPEG, quality,fos);
            // The bitmap is recycled as soon as it is written, so the caller must not draw or
            // reuse it afterwards.
            bitamp.recycle();
            fos.close();
        }catch (FileNotFoundException e){
            MSDKLog.e("","saveBitmapTo " + type + " : " + e.getMessage());
        }catch (IOException e){
            MSDKLog.e("","saveBitmapTo " + type + " : " + e.getMessage());
        }

        // The File is returned even when opening or writing failed, so getting it back does not
        // prove anything was written.
        return file;
    }


    /**
     * 获取应用包名
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        // Yields the package name reported by PackageManager for this context, not a display
        // label; a null context or a lookup failure leaves it empty.
        String appName = "";
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appName = pi.packageName;
            }
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage() );
        }
        return appName;
    }


    /**
     * add addQueryParameter
     * @param url
     * @param key
     * @param value
     * @return
     */
    public static String addQueryParameter(String url, String key, String value) {
        // An empty key leaves the URL untouched. Otherwise the value is encoded and appended after
        // any existing query, so a URL whose query is a=1, given ("b","x y"), ends with
        // a=1&b=x%20y.
        if (isEmpty(key)) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(key, value);
            return builder.build().toString();
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage());
        }
        return url;
    }

    /**
     * 针对像素进行图片压缩
     * @param bitmap 需要压缩的图片
     * @param pix
     * @return bitmap
     */
    public static Bitmap imageCompress(Bitmap bitmap, int pix){

        // pix is a pixel budget, but each side is capped at its square root rather than the area
        // being checked. For pix 1000000 the cap is 1000: a 4000x2000 image scales by
        // min(0.25,0.5)=0.25 to 1000x500. A 1200x100 image is well under budget by area but still
        // scales by about 0.833, because its width exceeds 1000.
        double dim = Math.sqrt(pix);

        if (bitmap.getWidth() > dim || bitmap.getHeight() > dim) {
            Matrix matrix = new Matrix();
            float scale = (float) Math.min(dim / bitmap.getWidth(), dim / bitmap.getHeight());
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Images within the cap come back as the same instance; only the scaled branch creates a
        // new bitmap.
        return bitmap;
    }

    /**
     * 判断某个字符是否存在于字符串中
     * @param value 欲检验的字符串key
     * @param cfgKey 字符串： CfgKey对应的value；当为配置列表时，表示支持那些，eg：1,2,3,4
     * @return
     */
    public static boolean isInConfigList(String value, String cfgKey) {
        // The config value is split on commas, and each entry is trimmed and compared
        // case-insensitively, so config "CN, us" matches value "US". A missing config splits into
        // a single empty entry, so then only an empty value matches. A null value never matches.
        String[] contryCodes = getConfig(cfgKey,"").split(",");
        for (String code : contryCodes) {
            if (code.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取 targetSdk 版本
     * @param ctx
     * @return <= 0 表示失败
     */
    public static int getTargetApi(Context ctx){
        if(ctx != null) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager()
                                    .getPackageInfo(ctx.getPackageName(), 0);
                // Reads the app's declared targetSdkVersion, not the device's API level; a null
                // context or an unknown package gives 0.
                return packageInfo.applicationInfo.targetSdkVersion;
            }catch (PackageManager.NameNotFoundException e){
                MSDKLog.e("", e.getMessage());
            }
        }
        return 0;
    }



    /**
     * 根据Permission，检查当前Context是否有权限
     * @param ctx 指定Context
     * @param permissionStr 权限字符串
     * @return are we allowed
     */
    public static boolean checkPermission(Context ctx, String permissionStr){
        int targetApi = getTargetApi(ctx);
        // The branch depends on the target SDK: apps targeting below 6.0 (API 23) are treated as
        // granted without any check. A null ctx yields target 0 and therefore true.
        if(targetApi >= Build.VERSION_CODES.M){//6.0
            MSDKLog.d("","Android version is up 6, check permission");
            if(ctx == null) {
                MSDKLog.e("","context is null, return false");
                return false;
            }
            // checkSelfPermission is a method of context, override method of activity
            int result = ctx.checkSelfPermission(permissionStr);
            MSDKLog.d("","Permission "+permissionStr+" check result:"+result);
            // Only PERMISSION_GRANTED counts; any other result returns false.
            return result == PackageManager.PERMISSION_GRANTED;
        }else{
            MSDKLog.d("","Android version is below 6， returns true");
            return true;
        }
    }
    /**
     * Gets the IMEI number of the device
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        String IMEI = MSDKDeviceInfo.getDeviceId(context);
        // The two listed fixed values are turned into an empty string, as is a null result, so
        // callers need only one emptiness check.
        if (IMEI != null && (IMEI.equals("000000000000000") || IMEI.equals("012345678912345"))) {
            IMEI = "";
        }
        return IMEI != null ? IMEI : "";
    }


    /**
     * Get the Anroid ID of the device
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        return MSDKDeviceInfo.getAndroidId(context);
    }

    /**
     * getConfig the channelID configured in the APK comment area
     *
     * @param TAG
     * @return
     */
    public static String getConfigChannelID(String TAG) {
        // Reads through ApkChannelTool unless MSDK_V2_SIGN_ENABLE is configured false; the V3 flag
        // is passed as false here.
        return getConfigChannelID(TAG, false, getConfig("MSDK_V2_SIGN_ENABLE", true));
    }

    public static String getConfigChannelID(String TAG, boolean certV3Enabled, boolean certV2Enabled) {
        String apkComment = null;
        // The APK path is taken from the current activity, so this must run once MSDKPlatform has
        // one set.
        String packageCodePath = MSDKPlatform.getActivity().getPackageCodePath();
        try {
            // V3 and V2 both read through ApkChannelTool; only when both are off does it read the
            // APK file with ApkExternalInfoTool.
            if (certV3Enabled) {
                MSDKLog.d(TAG, "V3 Signing Enabled : " + true);
                apkComment = ApkChannelTool.readChannel(packageCodePath);
            } else if (certV2Enabled) {
                MSDKLog.d(TAG, "V2 Signing Enabled : " + true);
                apkComment = ApkChannelTool.readChannel(packageCodePath);
            } else {
                MSDKLog.d(TAG, "V3 and V2 Signing Enabled : " + false);
                apkComment = ApkExternalInfoTool.readChannelId(new File(packageCodePath));
            }
            MSDKLog.d(TAG, "APK comment : " + apkComment);
        } catch (IOException e) {
            MSDKLog.e(TAG, "getConfigChannelID with error : " + e.getMessage());
            MSDKLog.d(TAG, "Read apk file for channelId Error");
        }
        // Both an IOException and an empty read end here and return the eight-zero default channel
        // rather than null or empty.
        if (TextUtils.isEmpty(apkComment)) {
            MSDKLog.d(TAG, "nothing read from apk, so return 00000000");
            return "00000000";
        }
        return apkComment;
    }

    /**
     * getConfig the AdjustTrackerToken configured in the APK comment area
     *
     * @return
     */
    public static String getAdjustTrackerToken() {

        String apkComment = null;
        final Activity activity = MSDKPlatform.getActivity();
        String packageCodePath = activity.getPackageCodePath();
        try {
            // Makes the same signing choice as getConfigChannelID without a V3 flag:
            // MSDK_V2_SIGN_ENABLE, default true, selects ApkChannelTool, otherwise
            // ApkExternalInfoTool. Unlike the channel reader, a failed or empty read returns an
            // empty string.
            boolean v2Enabled = getConfig("MSDK_V2_SIGN_ENABLE", true);
            if (v2Enabled) {
                MSDKLog.d("", "V2SigningEnabled: "+ true);
                apkComment = ApkChannelTool.readAdjustTrackerToken(packageCodePath);
            } else {
                MSDKLog.d("", "V2SigningEnabled: "+ false);
                apkComment = ApkExternalInfoTool.readAdjustTrackerToken(new File(packageCodePath));
                
            }
            MSDKLog.d("", "Comment: "+ apkComment);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("", "Read apk file for adjust tracker token error");
        }

        if (isNonEmpty(apkComment)) {
            return apkComment;
        }

        MSDKLog.d("", "nothing read from apk, so return empty");

        return "";
    }
    /**
     * get the storage path
     *
     * @param context
     * @return
     */
    public static File getStoragePath(Context context, String type) {
        // External storage is chosen when it is mounted or when it is built in rather than
        // removable. getExternalFilesDir creates the type subdirectory itself. The internal
        // fallback creates files/<type> with a single mkdir, and if that fails it only logs and
        // still returns the path.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable();
        if (externalStorageAvailable) {
            return context.getExternalFilesDir(type);
        } else {
            File file = context.getFilesDir();
            File target = new File(file, type);
            if (!target.exists()) {
                if (!target.mkdir()) {
                    MSDKLog.d("", "make dir " + type + " failed.");
                }
            }

            return target;
        }
    }


    /**
     * getConfig serverSeqId
     *
     * @return
     */
    public static String createSequenceId() {
        String gameId = MSDKPIXINI.getValue("MSDK_GAME_ID", "");
        String uuid = UUID.randomUUID().toString();
        long ts = System.currentTimeMillis();
        if (seqIdPrimaryIndex >= 420000000) {
            seqIdPrimaryIndex = 0;
        }
        // Ids take the form gameId-uuid-millis-counter, so the first call yields an id ending in
        // -1. The random UUID keeps ids distinct even when the counter has wrapped.
        return String.format("%s-%s-%d-%d", gameId, uuid, ts, ++seqIdPrimaryIndex);
    }

    public static void onPluginRetCallback(final int observerID, final MSDKRet ret, final String methodName){
        // The observer id and the ret JSON travel to the JS side as string entries under the
        // plugin-operate-callback event, tagged with methodName. If ret cannot be serialised,
        // nothing is sent and only an error is logged.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("observerID", String.valueOf(observerID));
        try {
            hashMap.put("ret", ret.toJSONString());
            MSDKPIXMessageUtils.sendMsgToJs(methodName, "plugin-operate-callback", hashMap);
        }catch(JSONException e){
            MSDKLog.e(methodName,"can not convert MSDKRet to Json String");
        }
    }

    public static String getRetMsg(int retCode){

        String retMsgJson = null;
        // The first locale's language picks the asset, so "en" reads MSDKRetMsg_en.json. A missing
        // or empty localised file falls back to MSDKRetMsg.json.
        String fileName = String.format("MSDKRetMsg_%s.json", LocaleList.getDefault().get(0).getLanguage());
        retMsgJson = MSDKFile.readAsset(MSDKPlatform.getActivityCur(),fileName);
        if (TextUtils.isEmpty(retMsgJson)) {
            retMsgJson = MSDKFile.readAsset(MSDKPlatform.getActivityCur(), "MSDKRetMsg.json");
        }
        try {
            if (!TextUtils.isEmpty(retMsgJson)) {
                // The message is looked up by the code as a string key, so code 11 reads key "11".
                // A missing key or malformed JSON is caught and yields an empty string.
                return new JSONObject(retMsgJson).getString(String.valueOf(retCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void reportLog(String reportType, String reportData, String remark) {
        Trace trace = new Trace();

        // The Trace fields fill the class, method and line slots. This form sends reportData in
        // the extension slot and leaves channel, event and data null.
        reportNative(reportType, null, null, null,
                trace.clazzName, trace.methodName, trace.lineNum, reportData, remark);
    }

    public static void reportPlugin(String reportType, String channel, String event, String reportData, String remark) {
        Trace trace = new Trace();

        // Here reportData goes into the data slot alongside channel and event, and the extension
        // slot stays null.
        reportNative(reportType, channel, event, reportData,
                trace.clazzName, trace.methodName, trace.lineNum, null, remark);
    }

    public static void reportNative(String reportType, String channel, String event, String reportData, String className, String methodName, int lineNum, String extensionFiled, String remark) {
        // Both report helpers funnel through here, so they reach MSDKReport with the same argument
        // order.
        MSDKReport.reportNative(reportType, channel, event, reportData, className, methodName, lineNum, extensionFiled, remark);
    }

    /**
     * getConfig the boolean configuration corresponding to key, or defVal if there is no such configuration
     *
     * @param key
     * @return
     */
    public static boolean getConfig(String key, boolean defVal) {
        return MSDKTools.getConfig(key, defVal);
    }

    /**
     * getConfig the integer configuration corresponding to key, or defVal if there is no such configuration
     *
     * @param key
     * @return
     */
    public static int getConfig(String key, int defVal) {
        return MSDKTools.getConfig(key, defVal);
    }

    /**
     * Long variant for values beyond the int range, also forwarded to MSDKTools.
     */
    public static long getConfig(String key, long defVal) {
        return MSDKTools.getConfig(key, defVal);
    }

    /**
     * getConfig the string configuration corresponding to key, or defVal if there is no such configuration
     *
     * @param key
     * @return
     */
    public static String getConfig(String key, String defVal) {
        return MSDKTools.getConfig(key, defVal);
    }


    public static boolean getDebugConfig(String key, boolean defVal){
        // Debug settings come from MSDKPIXINI rather than MSDKTools, so they are looked up
        // separately from getConfig.
        return MSDKPIXINI.getDebugConfig(key, defVal);
    }

    /**
     * Runs on a new thread per call, so cb is invoked off the UI thread. Non-200 responses call
     * onNotify(null), a timeout calls onResult with a default MSDKRet, and other IOExceptions are
     * printed and also call onResult with a default MSDKRet.
     */
    public static void httpGet(final String url, final MSDKInnerCallback<byte[]> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    MSDKLog.d("","MSDK httpGet url: "+ url);
                    URL uri = new URL(url);

                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setRequestMethod("GET");
                    // The timeout is re-read for every request and applied to both connect and
                    // read, so a config change takes effect on the next call.
                    String timeout = IT.getConfig(LABEL_HTTP_TIMEOUT, Integer.toString(DEFAULT_TIME_OUT));
                    conn.setConnectTimeout(Integer.parseInt(timeout));
                    conn.setReadTimeout(Integer.parseInt(timeout));
                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success. Any other code, including other 2xx responses,
                    // reaches onNotify with null rather than onResult.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        MSDKLog.d("","MSDK HTTP responseCode: "+responseCode + ", url: " + uri);
                        // The body is drained in 1024-byte chunks into memory, so the whole
                        // response is held as one array before onNotify.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        InputStream is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        while ((len = is.read(buffer)) != -1) {
                            baos.write(buffer, 0, len);
                        }
                        is.close();
                        baos.close();
                        byte[] jsonBytes = baos.toByteArray();

                        cb.onNotify(jsonBytes);
                    }
                    else {
                        MSDKLog.d("","MSDK HTTP return host error responseCode: "+responseCode + ", url: " + uri);
                        cb.onNotify(null);
                    }
                } catch (SocketTimeoutException e) {
                    MSDKLog.d("","MSDK HTTP request failed, timeout");
                    cb.onResult(new MSDKRet());
                }catch (IOException e) {
                    e.printStackTrace();
                    cb.onResult(new MSDKRet());
                } finally {
                    if (conn != null) {
                        // Disconnecting in finally releases the connection on success, on an error
                        // status and on thrown failures alike.
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> cb,
                                   final String... paths){
        MSDKLog.d("","[ " + cb.getInvokeSeqId() +" ] path : " + Arrays.deepToString(paths));

        try {
            // 标记全部数据是否获取
            //   false：都没获取
            //   true：都获取
            final int length = paths.length;
            // isCanCallbackNow holds one flag per path plus a final flag. Per-path flags start
            // true and are cleared only for URL paths, whose network reply sets them back. The
            // last slot turns true when the loop reaches its final path. The map is delivered once
            // every per-path flag is true, either by the post-loop check or by whichever network
            // reply completes the set.
            final boolean[] isCanCallbackNow = new boolean[length + 1];
            for (int i = 0; i < length; i++)
                isCanCallbackNow[i] = true;
            isCanCallbackNow[length] = false;
            final HashMap<String,Bitmap> bitmapHashMap = new HashMap<>();
            // The map's monitor is held for the whole loop and the post-loop check. Network
            // replies take the same lock, so they cannot read flags or deliver the map until
            // synchronous decoding has finished. An empty paths array skips the loop and delivers
            // an empty map at once. Duplicate paths share one map key, so the later result
            // overwrites the earlier.
            synchronized (bitmapHashMap) {
            for (int pathIndex = 0; pathIndex < length; pathIndex++) {
                final String path = paths[pathIndex];
                final int curIndex = pathIndex;
                boolean isLastPath = pathIndex == length -1;
                // The final-loop flag is raised before the last path is handled; replies wait on the
                // map lock until the loop and the post-loop check have finished.
                if(isLastPath)
                    isCanCallbackNow[length] = true;
                // Null or empty paths are skipped without touching their flag, so they neither
                // block delivery nor appear in the map.
                if (IT.isNonEmpty(path)) {
                    // 如果是文件路径
                    if(new File(path).isFile()) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        // Bounds-only decoding reads the dimensions without allocating pixels. A
                        // 5000x4000 image (20000000 pixels) gets a null entry instead of being
                        // decoded. An undecodable file reports -1 for both sides, passes the
                        // check, and ends up as a null entry from decodeFile.
                        int resolution = options.outWidth * options.outHeight;
                        // 4096 * 4096
                        if (resolution <= 16777216) {
                            Bitmap tmpBitmap = BitmapFactory.decodeFile(path);
                            bitmapHashMap.put(path,tmpBitmap);
                        } else {
                            MSDKLog.e("", "[ " + cb.getInvokeSeqId() + " ] current image size is " + options.outWidth + " * " + options.outHeight + " bigger than 4096 * 4096");
                            bitmapHashMap.put(path, null);
                        }
                    }else if(Patterns.WEB_URL.matcher(path).matches()){// 如果是网络路径
                        // Clearing this path's flag holds back delivery until its reply arrives.
                        isCanCallbackNow[pathIndex] = false;
                        MSDKInnerCallback inCb = new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onNotify(byte[] bytes) {
                                Bitmap bitmapTmp = null;
                                // Null or empty bytes, which httpGet sends for non-200 responses,
                                // store a null entry; bytes that fail to decode also store null.
                                if (bytes != null && bytes.length > 0) {
                                    bitmapTmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                } else {
                                    MSDKLog.d("","[ " + cb.getInvokeSeqId() + " ] image from url is empty");
                                }
                                synchronized (bitmapHashMap) {
                                    bitmapHashMap.put(path,bitmapTmp);
                                    resolved();
                                }
                            }

                            @Override
                            public void onResult(MSDKRet msdkRet) {
                                // A failed request stores no map entry for its path.
                                synchronized (bitmapHashMap) {
                                    // A failed request still resolves its path, so one bad URL
                                    // cannot block delivery of the others.
                                    resolved();
                                }
                            }

                            // Runs under the map lock. It marks this path done and delivers only
                            // when every per-path flag and the final-loop flag are set, so the
                            // reply that completes the set calls cb.onNotify on httpGet's worker
                            // thread.
                            private void resolved() {
                                isCanCallbackNow[curIndex] = true;
                                boolean isAllReq = true;
                                for(int i = 0;i < length; i++){
                                    if(!isCanCallbackNow[i]){
                                        isAllReq = false;
                                    }
                                }
                                if(isAllReq && isCanCallbackNow[length]){
                                    cb.onNotify(bitmapHashMap);
                                }
                            }
                        };
                        httpGet(path, inCb);
                    }else {
                        // 上述都不是，例如是图片资源的 uri
                        try {
                            Uri imageUri = Uri.parse(path);
                            // Anything that is neither a file nor a web URL is treated as a
                            // content URI; a failed load is logged and leaves no entry for the
                            // path.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(),imageUri);
                            bitmapHashMap.put(path,bitmap);
                        } catch (Exception e) {
                            MSDKLog.e("", "[ " + cb.getInvokeSeqId() + " ] " + e.getMessage());
                        }
                    }

                }
            }
            // When no network fetch is pending, delivery happens here, on the calling thread,
            // while the lock is still held.
            boolean isCanCallback = true;
            for(int i = 0; i < length; i++){
                if(!isCanCallbackNow[i])
                    isCanCallback = false;
            }
            if(isCanCallback){
                cb.onNotify(bitmapHashMap);
            }
            }
        }catch (OutOfMemoryError e){
            // Only an OutOfMemoryError thrown on the calling thread is reported here, with code
            // 11. Decoding inside network replies runs on other threads and is not covered by this
            // block.
            cb.onResult(new MSDKRet(11, -1,"out of memory" + e.getMessage()));
        }
    }

    public static String bundleToJson(Bundle bundle){
        JSONObject json = new JSONObject();
        if(bundle != null) {
            for (String key:bundle.keySet()) {
                try {
                    // Each bundle value is put as-is under its key. A value JSONObject rejects,
                    // such as a non-finite double, is logged and skipped, and a null bundle
                    // produces "{}".
                    json.put(key,bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return json.toString();
    }
}
