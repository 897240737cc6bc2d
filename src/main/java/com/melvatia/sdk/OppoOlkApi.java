/*
 * Drives a vendor network service on OPPO devices. authorize runs local checks, then asks a
 * content provider for auth and waits up to one second for a Messenger callback that sets the
 * static authorized flag. The request methods refuse to work until that flag is set. Each then
 * loads com.oplus.network.OlkManager by reflection, gets its instance and its request(Bundle)
 * method, and sends a Bundle whose "function" key names the operation. Integer status codes come
 * back, or a code-prefixed string from getQoeL2Param, and lastResultCode keeps the latest
 * authorize outcome.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.melvatia.sdk.base.utils.DeviceInfo;
import com.melvatia.sdk.base.vendor.Vendor;
import com.melvatia.sdk.base.vendor.VendorManager;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OppoOlkApi {

    /**
     * Set only by the auth callback on result_code 1001. While it is false, each request method
     * returns -4, or "-4_NotInitYet" in the string case.
     */
    private static volatile boolean authorized = false;
    /**
     * Holds the outcome of the latest authorize attempt: a local rejection code, the callback's
     * result_code, 0 after success, or -100 when the callback reports 0.
     */
    private static volatile int lastResultCode = -100;

    /**
     * Reads without waiting, so after a timed-out authorize it may still show an earlier value.
     */
    public static int getLastResultCode() {
        return lastResultCode;
    }

    /**
     * Looks the manager class up by name and returns null when it cannot be loaded. The lookups
     * below then fail inside their own try blocks.
     */
    private static Class<?> getOlkManagerClass() {
        Class<?> olkManagerClazz = null;
        try {
            olkManagerClazz = Class.forName("com.oplus.network.OlkManager");
        } catch (Throwable e) {
            Logger.warn("OppoOlkApi:::getOlkManagerClass exception:" + e.getMessage());
        }
        return olkManagerClazz;
    }

    /**
     * Calls the static getInstance(Context) reflectively. A null class or any reflection error is
     * logged and yields null.
     */
    private static Object getOlkManagerInstance(final Context context, final Class<?> olkMgrClazz) {
        Object olkManager = null;
        try {
            Method getInstanceMethod = olkMgrClazz.getMethod("getInstance", Context.class);
            getInstanceMethod.setAccessible(true);
            olkManager = getInstanceMethod.invoke(null, context);
        } catch (Throwable e) {
            Logger.warn("OppoOlkApi:::getOlkManagerInstance exception:" + e.getMessage());
        }
        return olkManager;
    }

    /**
     * Returns null on failure. Callers invoke the result directly, so a null here ends in their
     * catch as a -3 result.
     */
    private static Method getOlkManagerRequestMethod(final Class<?> olkMgrClazz) {
        Method requestMethod = null;
        try {
            requestMethod = olkMgrClazz.getMethod("request", Bundle.class);
            requestMethod.setAccessible(true);
        } catch (Throwable e) {
            Logger.warn("OppoOlkApi:::getOlkManagerRequestMethod exception:" + e.getMessage());
        }
        return requestMethod;
    }

    /**
     * Checks run in a fixed order, and each failure code is also stored in lastResultCode: not an
     * OPPO vendor -101, vendor not allowed -102, SDK level below 18 -103, backup 10, any thrown
     * error -104. Once every check passes it returns 0 after the provider call, whether the
     * callback succeeded, failed or timed out, so callers must read authorized or lastResultCode
     * for the real outcome.
     */
    public static int authorize(final Context context, final String authKey, final boolean backup) {
        try {
            // An earlier success short-circuits with 0 and leaves lastResultCode untouched.
            if (authorized) {
                Logger.warn("OppoOlkApi:::auth already done, return");
                return 0;
            }

            Vendor.VendorType vendorType = VendorManager.getDefaultVendorType();
            if (vendorType != Vendor.VendorType.OPPO) {
                Logger.info("OppoOlkApi:::auth failed for not oppo : " + DeviceInfo.brand);
                lastResultCode = -101;
                return -101;
            }

            // The auth key is handed to NetworkChecker before the allowed vendor is read from it.
            NetworkChecker.getInstance().setAuthRequest(new AuthRequest(authKey));
            if (NetworkChecker.getInstance().getAllowedVendor() != Vendor.VendorType.OPPO) {
                Logger.info("OppoOlkApi:::auth failed for not allow vendor:" + DeviceInfo.brand + ";" + DeviceInfo.model);
                lastResultCode = -102;
                return -102;
            }

            Logger.info("OppoOlkApi:::auth begin");
            if (DeviceInfo.VersionInfo.sdkInt < 18) {
                Logger.warn("OppoOlkApi:::auth failed for sdk int");
                lastResultCode = -103;
                return -103;
            } else {
                if (backup) {
                    Logger.warn("OppoOlkApi:::auth failed for AB test not allow");
                    lastResultCode = 10;
                    return 10;
                }
                Bundle authParams = new Bundle();
                // Counted down after handleMessage's try block, so even a message that throws
                // releases the wait.
                final CountDownLatch latch = new CountDownLatch(1);
                // Bound to the main looper, so the callback runs only when the main thread is free
                // to process messages.
                Messenger authMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            super.handleMessage(msg);
                            Bundle bundle = msg.getData();
                            // A reply without result_code counts as -2. 1001 leaves lastResultCode
                            // at 0 and authorized true, 0 maps to -100, and any other code, such
                            // as 5, is stored unchanged.
                            int resultCode = bundle.getInt("result_code", -2);
                            lastResultCode = resultCode;
                            Logger.info("OppoOlkApi:::authMessenger result_code:" + resultCode);
                            if (resultCode == 1001) {
                                lastResultCode = 0;
                                authorized = true;
                            } else if (resultCode == 0) {
                                lastResultCode = -100;
                            }
                            Logger.info("OppoOlkApi:::authMessenger result_code:" + resultCode + ", isSuccess:" + authorized);
                        } catch (Throwable e) {
                        }
                        latch.countDown();
                    }
                });
                // The provider gets the Messenger binder under "callback" to answer through, and
                // the Bundle returned by call is not read.
                authParams.putBinder("callback", authMessenger.getBinder());
                Uri uri = Uri.parse("content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus");
                context.getContentResolver().call(uri, "auth", "OLK_CLIENT", authParams);
                // The await result is ignored, so a timeout after one second still falls through
                // to return 0.
                latch.await(1000, TimeUnit.MILLISECONDS);
                Logger.info("OppoOlkApi:::auth call end");
                return 0;
            }
        } catch (Throwable th) {
            Logger.warn("OppoOlkApi:::auth error, urlStr:content://com.oplus.ocs.out.OpenCapabilityThirdProvider/oplus, " + th);
            lastResultCode = -104;
            return -104;
        }
    }

    /**
     * Guards run in order: not authorized -4, invalid dst or port 0 -7, backup 10. Then it returns
     * -1 for a null reply, the reply's result (0 when the key is absent, per Bundle.getInt), or -3
     * for anything thrown, including a missing manager class.
     */
    public static int setSocketPriority(final Context context, final String dst, final int port, final int proto, final boolean backup) {
        try {
            if (!authorized) {
                Logger.warn("OppoOlkApi:::setSocketPriority failed not auth yet");
                return -4;
            } else if (!IpUtils.isValidIp(dst) || port == 0) {
                Logger.warn("OppoOlkApi:::setSocketPriority failed ip or port invalid");
                return -7;
            } else {
                if (backup) {
                    Logger.warn("OppoOlkApi:::setSocketPriority failed for AB test not allow");
                    return 10;
                }

                Class<?> olkMgrClazz = getOlkManagerClass();
                Object olkManager = getOlkManagerInstance(context, olkMgrClazz);
                Method requestMethod = getOlkManagerRequestMethod(olkMgrClazz);
                Bundle params = new Bundle();
                params.putString("function", "setSocketPriority");
                params.putString("dstip", dst);
                params.putInt("dstport", port);
                params.putInt("protocol", proto);
                // If the manager instance is null, invoking the instance method throws, and the
                // catch returns -3.
                Bundle bundle = (Bundle) requestMethod.invoke(olkManager, params);
                if (bundle == null) {
                    Logger.info("OppoOlkApi:::result is null");
                    return -1;
                }

                int result = bundle.getInt("result");
                Logger.info("OppoOlkApi:::setSocketPriority dstIp:" + dst + ":" + port + ", proto:" + proto + ", result: " + result);
                return result;
            }
        } catch (Throwable th) {
            Logger.warn("OppoOlkApi:::setSocketPriority exception:" + th.getMessage());
            return -3;
        }
    }

    /**
     * Builds the same request shape as setSocketPriority, but skips the IP, port and backup
     * checks, so any dst and port reach the manager once authorized.
     */
    public static int clearSocketPriority(final Context context, final String dst, final int port, final int proto) {
        try {
            if (!authorized) {
                Logger.warn("OppoOlkApi:::clearSocketPriority not auth yet");
                return -4;
            } else {
                Class<?> olkMgrClazz = getOlkManagerClass();
                Object olkManager = getOlkManagerInstance(context, olkMgrClazz);
                Method requestMethod = getOlkManagerRequestMethod(olkMgrClazz);
                Bundle params = new Bundle();
                params.putString("function", "clearSocketPriority");
                params.putString("dstip", dst);
                params.putInt("dstport", port);
                params.putInt("protocol", proto);
                Bundle bundle = (Bundle) requestMethod.invoke(olkManager, params);
                if (bundle == null) {
                    Logger.info("OppoOlkApi:::clearSocketPriority result is null");
                    return -1;
                }

                int result = bundle.getInt("result");
                Logger.info("OppoOlkApi:::clearSocketPriority dstIp:" + dst + ":" + port + ", proto:" + proto + ", result:" + result);
                return result;
            }
        } catch (Throwable th) {
            Logger.warn("OppoOlkApi:::clearSocketPriority exception:" + th.getMessage());
            return -3;
        }
    }

    /**
     * Sends enableQoEMonitor or disableQoEMonitor with no other arguments. A reply lacking result
     * yields -2 here, not 0.
     */
    public static int updateQoeMonitorEnable(final Context context, final boolean enable) {
        try {
            if (!authorized) {
                Logger.warn("OppoOlkApi:::updateQOEMonitorEnable not auth yet");
                return -4;
            } else {
                Class<?> olkMgrClazz = getOlkManagerClass();
                Object olkManager = getOlkManagerInstance(context, olkMgrClazz);
                Method requestMethod = getOlkManagerRequestMethod(olkMgrClazz);
                Bundle args = new Bundle();
                String function = enable ? "enableQoEMonitor" : "disableQoEMonitor";
                args.putString("function", function);
                Bundle bundle = (Bundle) requestMethod.invoke(olkManager, args);
                if (bundle == null) {
                    Logger.info("OppoOlkApi:::" + function + " result is null");
                    return -1;
                }

                return bundle.getInt("result", -2);
            }
        } catch (Throwable th) {
            Logger.warn("OppoOlkApi:::updateQOEMonitorEnable exception:" + th.getMessage());
            return -3;
        }
    }

    /**
     * The outcome is a code, an underscore and a tag: -4_NotInitYet, -5_NetIdEquals0,
     * -1_NullResult, -6_NullParams or -3_Exception. A nonzero reply such as 7 gives 7_Error, and
     * success gives 0_ followed by the params text run through SdkUtils.trimSpacesTo256.
     */
    public static String getQoeL2Param(final Context context, final int netId) {
        try {
            if (!authorized) {
                Logger.warn("OppoOlkApi:::getQOEL2Param not auth yet");
                return "-4_NotInitYet";
            } else if (netId == 0) {
                return "-5_NetIdEquals0";

            } else {
                Class<?> olkMgrClazz = getOlkManagerClass();
                Object olkManager = getOlkManagerInstance(context, olkMgrClazz);
                Method requestMethod = getOlkManagerRequestMethod(olkMgrClazz);
                Bundle args = new Bundle();
                args.putString("function", "getL2Param");
                args.putInt("netid", netId);
                Bundle bundle = (Bundle) requestMethod.invoke(olkManager, args);
                if (bundle == null) {
                    Logger.info("OppoOlkApi:::getL2Param result is null");
                    return "-1_NullResult";
                } else {
                    // A missing result reads as -2, so it becomes -2_Error.
                    int result = bundle.getInt("result", -2);
                    if (result != 0) {
                        Logger.info("OppoOlkApi:::getL2Param failed, netId:" + netId + ", result:" + result);

                        return String.valueOf(result) + "_Error";
                    } else {
                        Parcelable params = bundle.getParcelable("params");
                        Logger.info("OppoOlkApi:::getL2Param success netId:" + netId + ", result:" + result + ", params:" + params);
                        if (params == null) {

                            return "-6_NullParams";

                        }

                        return String.valueOf(result) + "_" + SdkUtils.trimSpacesTo256(params.toString());
                    }
                }
            }
        } catch (Throwable th) {
            Logger.warn("OppoOlkApi:::getL2Param exception:" + th.getMessage());
        }
        // Reached only through the catch, since every path in the try returns.
        return "-3_Exception";
    }
}
