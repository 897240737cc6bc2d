// Stand-in for the X5 web engine's QbSdk (com.tbs.smtt), its loader: there is no X5 core here, so the system web
// view is always used (initX5Environment reports onViewInitFinished(false)).
package com.tbs.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {
    public static final String KEY_SET_SENDREQUEST_AND_UPLOAD = "SET_SENDREQUEST_AND_UPLOAD";

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void forceSysWebView() {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void canGetSubscriberId(boolean can) {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
