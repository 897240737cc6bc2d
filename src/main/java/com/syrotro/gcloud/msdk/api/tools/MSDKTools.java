/*
 * Static entry points for tool features, most of them native. The Java code builds typed config
 * lookups on the native string getConfig and sends a guest recovery request as an asynchronous
 * script message.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

public class MSDKTools {

    public static final int TOOLS_OBSERVER_ID = 901;
    public static final int TOOLS_GUEST_METHOID_ID = 914;
    public static final String KEY_GUEST_ID = "guestId";
    public static final String KEY_AUTHORIZED_URI = "authorizedUri";
    public static final int GUEST_ID_LENGTH = 36;
    public static final String EXTERNAL_PROVIDER_PATH = "content://com.android.externalstorage.documents/document/primary:";

    public static boolean getConfig(String key, boolean def) {
        // Booleans travel as "1" or "0": the default is encoded that way and only a returned "1"
        // counts as true, so a stored "true" reads as false.
        return "1".equals(getConfig(key, def ? "1" : "0"));
    }

    public static int getConfig(String key, int def) {
        int ret = def;
        try {
            // The default is passed as decimal text, so a missing key parses back to def. A null
            // or a value that is not a valid int, such as "12a" or 2147483648, throws
            // NumberFormatException, which is logged at debug level, and def is kept.
            ret = Integer.parseInt(getConfig(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            MSDKLog.d("", "catch exception : " + e.getMessage());
        }
        return ret;
    }

    public static long getConfig(String key, long def) {
        long ret = def;
        try {
            // This uses the same fallback as the int overload but parses with Long.parseLong, so
            // values up to Long.MAX_VALUE are accepted.
            ret = Long.parseLong(getConfig(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            MSDKLog.d("", "catch exception : " + e.getMessage());
        }
        return ret;
    }

    public static void requestRecoverGuest() {
        // The request is wrapped twice: first as a void "tools" message named requestRecoverGuest,
        // then that JSON goes inside a message addressed to "game", which is what the script VM is
        // sent.
        MSDKMessageModel message = new MSDKMessageModel("tools",
                "requestRecoverGuest", "", MSDKArgumentType.MSDKArgumentType_VOID);
        JSMessageModel jsMessage = new JSMessageModel("", "game", message.toJsonString());

        MSDKScriptVMManager.sendAsyncMessage(jsMessage.toJsonString());
    }

    public static native String getConfig(String key, String def);

    public static native String getGuestId();

    public static native String getConfigChannelID();

    public static native void setToolsObserver(MSDKToolsObserver observer);

    /**
     * 设置guestId
     *
     * @param guestId: 传入的guestId
     */
    public static native void setGuestId(String guestId);

    public static native String getLoginChannelOpenID(String loginChannel);

    public static native boolean convertShortUrl(String longUrl, String shortUrl);

    public static native void openDeepLink(String urlScheme);

    public static native boolean openPrajnaWebView(String params);

    public static native boolean reportPrajna(String content);

    public static native boolean isAppInstalled(String packageName);
}
