/*
 * Reads the minors-mode state from three secure system settings, caches it in static fields, and
 * reports changes and command results to the JS side as string maps through MSDKPIXMessageUtils.
 * The first getter call, or any call to updateMinorInfo, loads the settings; once subscribed is
 * true, observers on two of those settings call updateMinorInfo on the main looper, which sends a
 * "report" message only when a value differs from the cache. turnOn, turnOff and verifyCredential
 * launch system activities by intent action and answer through handleMinorsResult with "method",
 * "ret" and "msg" keys.
 */
package com.syrotro.gcloud.msdk.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

/**
 * 未成年模式状态查询、监听及开关
 */
public class MSDKJSMinors {

    private static String MINORS_MODE = "minors_mode";// 是否开启未成年模式能力
    private static String MINORS_MODE_ENABLED = "minors_mode_enabled";// 未分年龄的未成年模式的当前状态
    private static String MINORS_MODE_AGE_RANGE = "minors_mode_age_range";// 未成年模式（分年龄档位）的当前状态
    /**
     * Passed as the default to Settings.Secure.getInt, so any of the three keys that is absent on
     * the device reads, caches and reports as -1.
     */
    private static int MSDK_MINORS_UNKNOWN = -1;

    /**
     * Set before the observers are registered so that updateMinorInfo registers them once; put
     * back to false if registration throws, so the next getter call tries again.
     */
    private static volatile boolean subscribed = false;
    private static volatile int mode = -1;
    private static volatile int enabled = MSDK_MINORS_UNKNOWN;
    private static volatile int ageRange = MSDK_MINORS_UNKNOWN;

    private static String MODULE_NAME = "MSDKMinors";

    // 开启未成年模式
    private static final String ACTION_ENTER_MINORS_MODE = "com.android.action.ENTER_MINORS_MODE";
    // 关闭未成年模式
    private static final String ACTION_EXIT_MINORS_MODE = "com.android.action.EXIT_MINORS_MODE";
    // 验证家长账户
    private static final String ACTION_PARENTAL_CREDENTIAL_CONFIRM = "com.android.action.PARENTAL_CREDENTIAL_AUTHENTICATE";

    private static final int REQUEST_PARENTAL_CREDENTIAL_CONFIRM = 999;
    private static final String KEY_AUTHENTICATION_RESULT_CODE = "key_authentication_result_code";
    private static final String KEY_AUTHENTICATE_TYPE = "key_authentication_type";
    private static final String KEY_AUTHENTICATE_MESSAGE = "key_authentication_message";
    /**
     * Extra key under which verifyCredential hands over a Messenger, so the credential activity
     * can send back a Message whose Bundle holds KEY_AUTHENTICATION_RESULT_CODE.
     */
    private static final String KEY_AUTHENTICATION_MESSENGER = "key_authentication_messenger";

    private static String TURN_ON = "turnOn";
    private static String TURN_OFF = "turnOff";
    private static String VERIFY_CREDENTIAL = "verifyCredential";

    private static final int RESULT_SUCCEEDED = 100;
    private static final int RESULT_FAILED = 101;
    private static final int RESULT_ERROR = 102;
    private static final int RESULT_HELP = 103;

    /**
     * Both observers share one Handler on the main looper, so their onChange callbacks, and the
     * updateMinorInfo calls they make, run on the main thread.
     */
    private static void registerMinorsLister() {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            MSDKJSMinors.startWatchingMinorsModeState(MSDKPlatform.getActivity(), handler);
            MSDKJSMinors.startWatchingMinorsModeAgeRange(MSDKPlatform.getActivity(), handler);
        } catch (Exception e) {
            MSDKLog.e("", "registerMinorsLister error: " + e.getMessage());
            subscribed = false;
        }
    }

    /**
     * Reads all three settings, compares them with the cache, then overwrites the cache. Example:
     * cache mode=1, enabled=0, ageRange=-1 and the user enables the mode, so newEnableState=1
     * differs and {method=report, mode=1, enabled=1, ageRange=-1} goes to JS.
     */
    public static void updateMinorInfo() {
        try {
            ContentResolver resolver = MSDKPlatform.getActivity().getContentResolver();
            int newMode = Settings.Secure.getInt(resolver, MSDKJSMinors.MINORS_MODE, MSDKJSMinors.MSDK_MINORS_UNKNOWN);
            int newEnableState = Settings.Secure.getInt(resolver, MSDKJSMinors.MINORS_MODE_ENABLED, MSDKJSMinors.MSDK_MINORS_UNKNOWN);
            int newAgeRange = Settings.Secure.getInt(resolver, MSDKJSMinors.MINORS_MODE_AGE_RANGE, MSDKJSMinors.MSDK_MINORS_UNKNOWN);
            // The comparison must run before the assignments below; with the cache updated first,
            // no report would ever be sent. The subscribed check means the very first load only
            // fills the cache and registers the observers, without a report.
            if (subscribed && (newMode != mode || newEnableState != enabled || newAgeRange != ageRange)) {
                // send update msg
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("method", "report");
                map.put("mode", String.valueOf(newMode));
                map.put("enabled", String.valueOf(newEnableState));
                map.put("ageRange", String.valueOf(newAgeRange));
                MSDKLog.d("", "send minor info: "+map);
                MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, map);
            }

            mode = newMode;
            enabled = newEnableState;
            ageRange = newAgeRange;

            if (!subscribed) {
                subscribed = true;
                registerMinorsLister();
            }
            MSDKLog.d("", "updateMinorInfo ok, mode: " + mode + ", enabled: " + enabled + ", ageRange: " + ageRange);
        } catch (Exception e) {
            // Any failure, such as getActivity() returning null, is only logged and leaves the
            // cached values and subscribed as they were.
            MSDKLog.e("", "updateMinorInfo error: " + e.getMessage());
        }
    }

    /**
     * 监听未成年模式是否开启
     */
    public static void startWatchingMinorsModeState(Context context, Handler handler) {
        // Only minors_mode_enabled and minors_mode_age_range are observed, so a change to
        // minors_mode alone is picked up only when a watched setting changes or updateMinorInfo is
        // called again.
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_ENABLED);
        ContentObserver minorsModeStateObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && watchingUri.equals(uri)) {
                    MSDKJSMinors.updateMinorInfo();
                }
            }
        };

        // With notifyForDescendants set to false, only this exact setting URI triggers onChange,
        // which the equals check above also enforces.
        context.getContentResolver().registerContentObserver(
                watchingUri,
                false,
                minorsModeStateObserver
        );
    }

    /**
     * 监听未成年模式年龄档位
     */
    public static void startWatchingMinorsModeAgeRange(Context context, Handler handler) {
        final Uri watchingUri = Settings.Secure.getUriFor(MINORS_MODE_AGE_RANGE);
        ContentObserver minorsModeAgeRangeObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && watchingUri.equals(uri)) {
                    MSDKJSMinors.updateMinorInfo();
                }
            }
        };
        context.getContentResolver().registerContentObserver(
                watchingUri,
                false,
                minorsModeAgeRangeObserver
        );
    }

    /**
     * Loads and subscribes on the first call; after that it returns the cached value that the
     * observers keep current, or -1 if loading failed.
     */
    public static int getMode() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return MSDKJSMinors.mode;
    }

    public static int getEnabled() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return MSDKJSMinors.enabled;
    }

    public static int getAgeRange() {
        if (!subscribed) {
            updateMinorInfo();
        }
        return MSDKJSMinors.ageRange;
    }

    /**
     * ret 0 only means the system screen was started, not that the mode changed; the new state
     * reaches JS later through the observer's "report". If no activity resolves the action, ret 7
     * is sent instead.
     */
    public static void turnOn() {
        try {
            Intent intent = new Intent(MSDKJSMinors.ACTION_ENTER_MINORS_MODE);
            if (MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_ON, 0, "success");
            } else {
                MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_ON, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOn error: " + e.getMessage());
            MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_ON, -1, e.getMessage());
        }
    }

    /**
     * Mirrors turnOn with the exit action and the "turnOff" method name.
     */
    public static void turnOff() {
        try {
            Intent intent = new Intent(MSDKJSMinors.ACTION_EXIT_MINORS_MODE);
            if (MSDKPlatform.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                MSDKPlatform.getActivity().startActivity(intent);
                MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_OFF, 0, "success");
            } else {
                MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_OFF, 7, "not support minors");
            }
        } catch (Exception e) {
            MSDKLog.e("", "turnOff error: " + e.getMessage());
            MSDKJSMinors.handleMinorsResult(MSDKJSMinors.TURN_OFF, -1, e.getMessage());
        }
    }

    /**
     * There is no resolveActivity check here, so an unhandled action throws, is caught and is
     * reported to JS with ret -1. The Messenger handler runs on the main looper and only logs the
     * result code it receives.
     */
    public static void verifyCredential() {
        try {
            Intent intent = new Intent(ACTION_PARENTAL_CREDENTIAL_CONFIRM);
            Handler handler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle data = msg.getData();
                    // Bundle.getInt returns 0 when the sender leaves out the result key.
                    int result = data.getInt(KEY_AUTHENTICATION_RESULT_CODE);
                    MSDKLog.d("", "verify Credential result: " + result);
                }
            };
            intent.putExtra(KEY_AUTHENTICATION_MESSENGER, new Messenger(handler));
            MSDKPlatform.getActivity().startActivityForResult(intent, REQUEST_PARENTAL_CREDENTIAL_CONFIRM);
        } catch (Exception e) {
            MSDKLog.e("", "verifyCredential error: " + e.getMessage());
            MSDKJSMinors.handleMinorsResult(MSDKJSMinors.VERIFY_CREDENTIAL, -1, e.getMessage());
        }
    }

    /**
     * Every value is sent as a string, so ret reaches JS as "0", "7" or "-1".
     */
    private static void handleMinorsResult(String method, int ret, String msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", method);
        map.put("ret", String.valueOf(ret));
        map.put("msg", msg);
        MSDKPIXMessageUtils.sendMsgToJs("", MODULE_NAME, map);
    }
}
