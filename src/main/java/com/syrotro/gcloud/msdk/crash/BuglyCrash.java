/*
 * Connects the SDK's crash interface to the crash-report library. init reads the app id from
 * config and stops if it is empty; otherwise it builds a UserStrategy (report delay,
 * error-callback switch, crash callback, version, channel), registers this object as a
 * sensitive-info observer, starts the library, then sets the user id from the login result and the
 * report server URL. The other methods forward log lines, user data, user ids and caught
 * exceptions to the library.
 */
package com.syrotro.gcloud.msdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.api.crash.MSDKCrash;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.dravovik.crashsight.crashreport.BuglyLog;
import com.dravovik.crashsight.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyCrash implements CrashInterface, MSDKSensitiveInterface {
    private static final String MSDK_BUGLY_CHANNEL = "Bugly";

    private static final String BUGLY_APP_ID = "BUGLY_APP_ID_ANDROID";
    private static final String BUGLY_APP_VERSION = "BUGLY_APP_VERSION";
    private static final String BUGLY_REPORT_URL = "BUGLY_REPORT_URL_ANDROID";
    private static final String BUGLY_CLOSE_ERROR_CALLBACK_ANDROID = "BUGLY_CLOSE_ERROR_CALLBACK_ANDROID";
    private static final String BUGLY_LOG_ENABLE = "Bugly";
    /**
     * Milliseconds, passed to setAppReportDelay.
     */
    private static final long BUGLY_REPORT_DELAY = 5000L;

    /**
     * Level numbers accepted by logInfo; values outside 0 to 5 are dropped like Silent.
     */
    private static final int LogLevelSilent = 0;
    private static final int LogLevelError = 1;
    private static final int LogLevelWarn = 2;
    private static final int LogLevelInfo = 3;
    private static final int LogLevelDebug = 4;
    private static final int LogLevelVerbose = 5;


    public BuglyCrash() {
    }

    @Override
    public void init() {
        MSDKLog.d("init invoked");
        String bAppId = IT.getConfig(BUGLY_APP_ID,"");
        if(IT.isEmpty(bAppId)){
            MSDKLog.e("Bugly init failed, need app id");
            return;
        }
        // The application context is handed to the strategy and the library instead of the
        // activity itself.
        Context context = MSDKPlatform.getActivityCur().getApplicationContext();

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(BUGLY_REPORT_DELAY);

        // Defaults to false when the config key is missing.
        strategy.setCloseErrorCallback(IT.getConfig(BUGLY_CLOSE_ERROR_CALLBACK_ANDROID, false));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback(){

            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack){
                // Locks the callback object, so crash callbacks arriving on several threads build
                // their maps one at a time.
                synchronized (this) {
                    String strType = "unknown";
                    // The type name is used only in the debug log below; unlisted values stay
                    // "unknown".
                    switch (crashType) {
                        case 1:
                            strType = "JAVA_CATCH";
                            break;
                        case 0:
                            strType = "JAVA_CRASH";
                            break;
                        case 2:
                            strType = "JAVA_NATIVE";
                            break;
                        case 3:
                            strType = "JAVA_U3D";
                            break;
                        default:
                            break;
                    }

                    MSDKLog.d("Crash happen type : " + crashType + ", typeName : " + strType + ", errorType : " + errorType + ", errorMessage : " + errorMessage + ", errorStack: " + errorStack);
                    // Starts from the library's default map and falls back to an empty one when it
                    // returns null, so the put below never hits null.
                    Map<String, String> allDatas = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                    if(null == allDatas) {
                        allDatas = new HashMap<String, String>();
                    }

                    // Failures here are logged and swallowed so the map is still returned; a null
                    // message also lands here through length().
                    try{
                        String message = com.syrotro.gcloud.msdk.api.crash.MSDKCrash.attachmentMessageForException();
                        if(message.length() > 0){
                            MSDKLog.d("bugly extra message report ok, message : "+message);
                            // Attached under "extmsg" only when non-empty.
                            allDatas.put("extmsg", message);
                        }
                        else{
                            MSDKLog.d("bugly extra message is empty");
                        }

                    } catch (Exception e) {
                        MSDKLog.e("onCrashHandleStart extra message report error, message : " + e.getMessage());
                    }

                    return allDatas;
                }
            }

            // Returns the SDK's binary attachment for the crash, or null when it is null, empty or
            // throws, so nothing extra is attached.
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                try {
                    byte[] attachs = com.syrotro.gcloud.msdk.api.crash.MSDKCrash.attachmentForException();
                    if (null != attachs && attachs.length > 0) {
                        MSDKLog.d("bugly extraBinaryMessage datas report ok");
                        return attachs;
                    } else {
                        MSDKLog.d("bugly extraBinaryMessage datas is empty");
                    }
                } catch (Exception e) {
                    MSDKLog.e("onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                }
                return null;
            }
        });

        // A configured version wins; otherwise the package's version name and code are combined by
        // getAppVersionNameAndCode.
        String buglyAppVersion = IT.getConfig(BUGLY_APP_VERSION,"");
        if (IT.isNonEmpty(buglyAppVersion)) {
            strategy.setAppVersion(buglyAppVersion);
            MSDKLog.d("BuglyStat setAppVersion buglyAppVersion : " + buglyAppVersion);
        } else {
            String defaultVersion = this.getAppVersionNameAndCode(context);
            strategy.setAppVersion(defaultVersion);
            MSDKLog.d("BuglyStat setAppVersion defaultVersion : " + defaultVersion);
        }

        strategy.setAppChannel(IT.getConfigChannelID(""));

        boolean log_enable = IT.getDebugConfig(BUGLY_LOG_ENABLE, false);

        // Registered before the library starts, so sensitive-info updates reach this object from
        // then on.
        MSDKSensitive.RegistSensitiveObserver(this);

        CrashReport.initCrashReport(context, bAppId, log_enable, strategy);

        // Empty when no user is logged in, since getOpenId returns "" rather than null.
        String openId = getOpenId();
        MSDKLog.d("Bugly setUserId with: " + openId);
        setUserId(openId);
        String url = IT.getConfig(BUGLY_REPORT_URL, "");
        // An unset config passes "" here.
        CrashReport.setServerUrl(url);
        MSDKLog.d("setServerUrl with " + BUGLY_REPORT_URL +  (" : " + url));
        IT.reportPlugin("5.26.000",MSDK_BUGLY_CHANNEL, CrashReport.getBuglyVersion(context), null, null);
    }

    @Override
    public void logInfo(int level, String tag, String log) {
        MSDKLog.d("logInfo invoked, level : " + level + ", tag : " + tag + ", log : " + log);
        // Maps the SDK level to the matching library logger; Silent and unknown levels send
        // nothing to the library.
        switch (level) {
            case LogLevelSilent:
                break;
            case LogLevelError:
                BuglyLog.e(tag, log);
                break;
            case LogLevelWarn:
                BuglyLog.w(tag, log);
                break;
            case LogLevelInfo:
                BuglyLog.i(tag, log);
                break;
            case LogLevelDebug:
                BuglyLog.d(tag, log);
                break;
            case LogLevelVerbose:
                BuglyLog.v(tag, log);
                break;
        }
    }

    @Override
    public void setUserValue(String key, String value) {
        MSDKLog.d("setUserValue invoked, key : " + key + ", value : " + value);
        CrashReport.putUserData(MSDKPlatform.getActivity().getApplicationContext(), key, value);
    }

    @Override
    public void setUserId(String userId) {
        // The library receives "" instead of null, matching getOpenId's empty result.
        if (userId == null) {
            userId = "";
        }

        CrashReport.setUserId(userId);
        MSDKLog.d("set user id as " + userId);
    }

    public void closeCrashReport() {
        MSDKLog.d("closeCrashReport called");
        CrashReport.closeCrashReport();
    }

    /**
     * Builds "name.code": name "2.3" with code 15 gives "2.3.15", and code 0 gives "2.3". An empty
     * name, including when the package lookup fails, gives "1.0".
     */
    private String getAppVersionNameAndCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        int versionCode = 0;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d(" getAppVersionNameAndCode exception : " + e.getMessage());
        }

        if(IT.isEmpty(versionName)) {
            MSDKLog.e(" BuglyCrash versionName is null, plz check! ");
            return "1.0";
        }

        if (versionCode != 0) {
            versionName = versionName + "." + versionCode;
        }

        return versionName;
    }

    private String getOpenId(){
        MSDKLoginRet loginRet =  MSDKLogin.getLoginRet();
        // Falls back to "" when there is no login result or its openID is empty.
        String openId = (null != loginRet && IT.isNonEmpty(loginRet.openID) ) ?loginRet.openID : null;
        if(openId == null)
            openId = "";
        return openId;
    }


    @Override
    public void reportException(int type, String exceptionName, String exceptionMsg,
                                String exceptionStack, HashMap<String, String> extInfo) {
        MSDKLog.d("Bugly Crash reportException type : " + type + " , exceptionName : " + exceptionName + " , exceptionMsg : " + exceptionMsg
                + " , exceptionStack : " + exceptionStack + " , extInfo : " + extInfo);
        // Passes the SDK's values straight to the library, extInfo map included.
        CrashReport.postException(type, exceptionName, exceptionMsg, exceptionStack, extInfo);
    }

    @Override
    public void setCouldCollectSensitiveInfo(boolean isCollectable) {
        MSDKLog.d("Bugly Crash setCouldCollectSensitiveInfo called:" + isCollectable);
    }

    @Override
    public void setSensitiveInfo(String sensitiveInfo) {
    }
}
