/*
 * Reaches an optional reporting library purely through reflection, looking up its class by name so
 * this code still loads and runs when that class is absent. getTDMInstance obtains the library's
 * instance through a static getInstance method, and initialize and the report methods then invoke
 * named methods on it. Each report runs on a newly started thread and logs exceptions instead of
 * throwing them, so callers get no result or error back.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MSDKTDMNativeProxy {

    private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
    /**
     * Source ID that innerReportLog attaches to this SDK's own log reports.
     */
    public final static int TDM_MSDK_SRC_ID = 2003;

    /**
     * Returns null when the class or its getInstance method is missing, or when the call throws;
     * invoke(null) calls getInstance as a static method.
     */
    private static Object getTDMInstance() {
        try {
            Class<?> pro = Class.forName(TDM_CLASS_NAME);

            Method mInitialize = pro.getMethod("getInstance");
            return mInitialize.invoke(null);
        } catch (Exception e) {
            MSDKLog.w("", "get TDM failed : " + e.getMessage());
            return null;
        }
    }
    /**
     * 初始化tdm
     */
    public static boolean initialize(Context context) {
        MSDKLog.d("", "initTDM start");
        try {
            //使用反射调用tdm
            Object tdm = getTDMInstance();
            if (null != tdm) {
                Class<?> pro = tdm.getClass();
                Method mInitialize = pro.getMethod("initialize");
                mInitialize.invoke(tdm);
                return true;
            }
            MSDKLog.d("", " tdm is null");
        } catch (Exception ex) {
            MSDKLog.w("", (null != ex.getMessage()) ?
                    ex.getMessage() : "failed with invocation of initialize");
        }
        return false;
    }

    public static void reportEvent(final int srcID, final String eventName, final Map<String, String> eventInfo) {
        // Starts one thread per call, so the caller is not blocked and separate reports may finish
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> claz = Class.forName(TDM_CLASS_NAME);
                    Method reportEventMethod = claz.getMethod("reportEvent", int.class, String.class, Map.class);
                    reportEventMethod.invoke(getTDMInstance(), srcID, eventName, eventInfo);
                } catch (Exception e) {
                    MSDKLog.w("", "reportEvent error: " + e.getMessage());
                }
            }
        }).start();
    }

    public static void reportBinary(final int srcID, final String eventName, final String dataString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encodes with the platform default charset and passes the byte count as the
                    // explicit length argument.
                    byte[] data = dataString.getBytes();
                    Class<?> claz = Class.forName(TDM_CLASS_NAME);
                    Method method = claz.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    method.invoke(getTDMInstance(), srcID, eventName, data, data.length);
                } catch (Exception e) {
                    MSDKLog.w("", "reportBinary error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 读取本地文件并上报到tdm
     */
    public static void reportFile(final int srcID, final String eventName, final String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on the background thread; a null result ends the report with
                // only an error log.
                byte[] data = MSDKFile.readFileWithReturnByte(filePath);
                if (data == null) {
                    MSDKLog.e("", "readFile error: byte is null");
                    return;
                }
                try {
                    Class<?> claz = Class.forName(TDM_CLASS_NAME);
                    Method method = claz.getMethod("reportBinary", int.class, String.class, byte[].class, int.class);
                    method.invoke(getTDMInstance(), srcID, eventName, data, data.length);
                } catch (Exception e) {
                    MSDKLog.e("", "reportFile error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Wraps a log line into a "log" event carrying the game ID and the extra map's toString text;
     * a null extraInfo throws here and is only logged.
     */
    public static void innerReportLog(String logInfo, Map<String, String> extraInfo) {
        try {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("gid", String.valueOf(MSDKPIXINI.getGameID()));
            paramsMap.put("log", logInfo);
            paramsMap.put("extra", extraInfo.toString());
            reportEvent(TDM_MSDK_SRC_ID, "log", paramsMap);
        } catch (Exception e) {
            MSDKLog.e("", "innerReportLog error: " + e.getMessage());
        }
    }
}
