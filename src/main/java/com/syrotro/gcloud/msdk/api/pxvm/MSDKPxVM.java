/*
 * Bridges the app to an optional PxEntryLite module found by reflection and routes its results
 * back. When the class is first loaded, a static block looks up the module and its listener
 * interface. It then registers a dynamic proxy backed by MSDKPxEntryLiteListener, so module
 * results arrive through OnResult. openUrl moves to the UI thread and passes the current activity
 * and the URL to the module, and missing classes or reflective failures are sent to the observer
 * as error results. The observer is the one stored by setPxViewObserver, and OnResult results also
 * go to the native pxVMCallback.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class MSDKPxVM {

    private static Class iPxEntryLiteListenerClazz;
    private static Class pxEntryLiteClazz;

    private static final String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
    private static final String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";

    private static final String METHOD_SET_ACTIVITY = "SetActivity";
    private static final String METHOD_OPEN_URL = "OpenUrl";
    private static final String METHOD_SET_EVENT_LISTENER = "SetEventListener";

    private static final String JSON_KEY_CODE = "code";

    static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {

        private MSDKPxEntryLiteListener() {
        }

        @Override
        public void OnResult(int requestId, String message) {
            // The code starts at 9999 and becomes 0 only when the message parses as JSON with
            // "code" equal to 0; a missing key yields -1 and keeps 9999. Example: {"code":0} gives
            // 0 and {"code":5} gives 9999, while unparsable text keeps 9999 and puts the exception
            // text in thirdMsg.
            int code = 9999;
            String thirdMsg = "";
            try {
                JSONObject messageJson = new JSONObject(message);
                int errorCode = messageJson.optInt(JSON_KEY_CODE, -1);
                code = errorCode == 0 ? 0 : code;
            } catch (Exception e) {
                thirdMsg = e.toString();
            }


            // Every result built in this class uses 1511 as the command value, and the computed
            // code fills both error code fields.
            MSDKPxVMRet msdkPxVMRet = new MSDKPxVMRet(1511, code, code, thirdMsg);
            msdkPxVMRet.requestId = requestId;
            msdkPxVMRet.message = message == null ? "" : message;

            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(msdkPxVMRet);
            }
            // The native callback runs after the observer, whether or not an observer is set.
            pxVMCallback(msdkPxVMRet);
        }
    }

    static {
        // Any failure here is only logged, so a missing class leaves its field null, and
        // openUrlOnUiThread then reports error 9.
        try {
            // 反射取值，传入
            pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
            iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);

            Method method = pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, new Class[]{
                    iPxEntryLiteListenerClazz,
            });

            method.invoke(null, Proxy.newProxyInstance(MSDKPxVM.class.getClassLoader(),
                    new Class[]{iPxEntryLiteListenerClazz}, new MSDKPxEntryLiteListener()));

        } catch (Exception e) {
            MSDKLog.e("", e.toString());
        }
    }

    // ----------------------------------------
    // observer
    //-----------------------------------------
    private static MSDKPxVMObserver globalObserver;


    public static void openUrl(final String url) {
        final Activity activity = MSDKPlatform.getActivityCur();
        if (activity != null) {
            // Already on the main thread the call runs directly; otherwise it is posted to the
            // activity's UI thread. With no current activity nothing happens and no observer is
            // told.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                openUrlOnUiThread(activity, url);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openUrlOnUiThread(activity, url);
                    }
                });
            }
        }
    }

    private static void openUrlOnUiThread(Activity activity, String url) {
        if (pxEntryLiteClazz == null || iPxEntryLiteListenerClazz == null) {
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511,
                        9, 9, "can not found PxEntryLite module"));
            }
            return;
        }

        // The activity is set before the URL is opened. Any exception in this block, including one
        // from checkPxEnv, is reported as error 3.
        try {
            PxVMUtils.checkPxEnv();

            Method setActivityMethod = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, new Class[]{
                    Activity.class
            });

            Method openUrlMethod = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, new Class[]{
                    String.class
            });

            setActivityMethod.invoke(null, activity);
            openUrlMethod.invoke(null, url);

        } catch (Exception e) {
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511,
                        3, 3, e.toString()));
            }
        }
    }

    /**
     * This replaces any earlier observer, and null stops observer notifications; OnResult still
     * calls pxVMCallback.
     */
    public static void setPxViewObserver(MSDKPxVMObserver pxVMObserver) {
        globalObserver = pxVMObserver;
    }

    private static native void pxVMCallback(MSDKPxVMRet ret);

}
