/*
 * Loads a set of lifecycle observers once, from a comma-separated value under the
 * MSDK_LIFECYCLE_OBSERVERS key, and then passes host activity events on to each of them.
 * registerChannel has to run before executeLifecycle, because dispatch only walks the static list
 * that registration fills; until then every event reaches no one. Each channel name becomes a
 * class name resolved through MSDKModules, and a failure for one channel is logged and skipped
 * without stopping the rest. executeLifecycle unpacks each event's arguments from a string-keyed
 * map and calls the matching ILifeCycle method on each observer in registration order.
 */
package com.syrotro.gcloud.msdk.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.tools.MSDKModules;

import java.util.ArrayList;
import java.util.HashMap;

public class MSDKPIXPluginLifeCycleManager{
    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    /**
     * Makes registration run at most once; it is set after the loop whatever the outcome, so a
     * call after a failed or empty load does not retry.
     */
    private static boolean mIsPreRegisterLoaded = false;

    /**
     * Observers in the order their names appear in the configured value; filled only by
     * registerChannel, read by executeLifecycle and never cleared.
     */
    private static ArrayList<ILifeCycle> lifeCycles = new ArrayList<>();

    public static void registerChannel() {
        if (!mIsPreRegisterLoaded) {
            String channelNames = MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "");
            // Names are not trimmed, so "Foo, Bar" looks up a class whose name contains a space.
            // An empty value splits into one empty name, so the else branch below is not taken and
            // com.syrotro.gcloud.msdk.LifeCycleObserver is looked up instead.
            String[] channels = channelNames.split(",");

            if (channels != null && channels.length > 0) {
                for (String channel : channels) {
                    try {
                        // For example, channel "Foo" gives the class
                        // com.syrotro.gcloud.msdk.FooLifeCycleObserver.
                        String className = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);

                        // A null result is logged as an error and the channel skipped; an
                        // exception is logged only at debug level.
                        ILifeCycle lifeCycle = (ILifeCycle) MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, className);
                        if (lifeCycle != null) {
                            lifeCycles.add(lifeCycle);
                        } else {
                            MSDKLog.e("", "'" + className + "' hook lifecycle error, make sure there is such class !!!");
                        }
                    } catch (Exception e) {
                        MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
                    }
                }
            } else {
                MSDKLog.d("", "addActivityLifeMonitor with empty channels");
            }
            mIsPreRegisterLoaded = true;
        }
    }

    /**
     * Every key is read from info by name: "intent" for onCreate and onNewIntent, "requestCode",
     * "resultCode" and "intent" for onActivityResult, "bundle" for onActivityCreated and
     * onActivitySaveInstanceState, and "requestCode", "permissions" and "grantResults" for
     * permission results. A missing key gives null, while a value of the wrong type throws
     * ClassCastException and stops delivery to the remaining observers.
     */
    public static void executeLifecycle(JSMessageDefine.LifeCycleMethod method, HashMap<String, Object> info) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle == null) {
                continue;
            }
            switch (method) {
                case onCreate: {
                    // Observers receive the intent's extras rather than a saved-state bundle; a
                    // missing intent passes a null bundle.
                    Intent intent = (Intent) info.get("intent");
                    Bundle bundle = null;
                    if (intent != null) {
                        bundle = intent.getExtras();
                    }
                    lifeCycle.onCreate(bundle);
                    break;
                }
                case onNewIntent: {
                    lifeCycle.onNewIntent((Intent) info.get("intent"));
                    break;
                }
                case onActivityResult: {
                    Integer requestCode = (Integer) info.get("requestCode");
                    Integer resultCode = (Integer) info.get("resultCode");
                    Intent data = (Intent) info.get("intent");
                    lifeCycle.onActivityResult(requestCode, resultCode, data);
                    break;
                }
                case onActivityCreated: {
                    // onActivityCreated also calls onCreate, with the map's bundle, so an observer
                    // can be sent onCreate from both event kinds.
                    lifeCycle.onCreate((Bundle) info.get("bundle"));
                    break;
                }
                case onActivityStarted: {
                    lifeCycle.onStart();
                    break;
                }
                case onActivityResumed: {
                    lifeCycle.onResume();
                    break;
                }
                case onActivityPaused: {
                    lifeCycle.onPause();
                    break;
                }
                case onActivityStopped: {
                    lifeCycle.onStop();
                    break;
                }
                case onActivitySaveInstanceState: {
                    lifeCycle.onSaveInstanceState((Bundle) info.get("bundle"));
                    break;
                }
                case onActivityDestroyed: {
                    lifeCycle.onDestroy();
                    break;
                }
                case onRequestPermissionsResult: {
                    Integer requestCode = (Integer) info.get("requestCode");
                    ArrayList<String> permissionList = (ArrayList<String>) info.get("permissions");
                    ArrayList<Integer> grantResultList = (ArrayList<Integer>) info.get("grantResults");

                    String[] permissions = null;
                    // Missing or empty lists become null arrays, not zero-length ones; for example
                    // ["CAMERA"] with [0] becomes String[]{"CAMERA"} and int[]{0}.
                    if (permissionList != null && permissionList.size() > 0) {
                        permissions = new String[permissionList.size()];
                        permissionList.toArray(permissions);
                    }
                    int[] grantResults = null;
                    if (grantResultList != null && grantResultList.size() > 0) {
                        grantResults = new int[grantResultList.size()];
                        for (int i = 0; i < grantResultList.size(); ++i) {
                            // Unboxing throws NullPointerException on a null element.
                            grantResults[i] = grantResultList.get(i);
                        }
                    }
                    lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
