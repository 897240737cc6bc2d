package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.core.interfaces.IWakeup;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's lifecycle observers and hands each activity event to them, in registration order. The event's
 * arguments travel in info under the keys intent, requestCode, resultCode, bundle, permissions and grantResults;
 * onReceiveIntent reaches the observers that are also IWakeup.
 */
public class MSDKPIXLifeCycleDispatcher {
    private static final MSDKPIXLifeCycleDispatcher INSTANCE = new MSDKPIXLifeCycleDispatcher();

    /**
     * Copy-on-write, so an observer may register another while an event is handed on.
     */
    private final List<ILifeCycle> lifeCycles = new CopyOnWriteArrayList<>();

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * An observer already registered, or one whose class some registered observer is an instance of, is skipped.
     */
    public synchronized void registerLifeCycle(ILifeCycle observer) {
        if (observer == null || lifeCycles.contains(observer)) {
            return;
        }
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (observer.getClass().isInstance(lifeCycle)) {
                return;
            }
        }
        lifeCycles.add(observer);
    }

    public void dispatch(JSMessageDefine.LifeCycleMethod method, HashMap<String, Object> info) {
        for (ILifeCycle lifeCycle : lifeCycles) {
            switch (method) {
                case onCreate: {
                    Intent intent = (Intent) info.get("intent");
                    lifeCycle.onCreate(intent != null ? intent.getExtras() : null);
                    break;
                }
                case onNewIntent:
                    lifeCycle.onNewIntent((Intent) info.get("intent"));
                    break;
                case onReceiveIntent:
                    if (lifeCycle instanceof IWakeup) {
                        ((IWakeup) lifeCycle).notifyReceiveIntent((Intent) info.get("intent"));
                    }
                    break;
                case onActivityResult:
                    lifeCycle.onActivityResult((Integer) info.get("requestCode"), (Integer) info.get("resultCode"),
                            (Intent) info.get("intent"));
                    break;
                case onActivityCreated:
                    lifeCycle.onCreate((Bundle) info.get("bundle"));
                    break;
                case onActivityStarted:
                    lifeCycle.onStart();
                    break;
                case onActivityResumed:
                    lifeCycle.onResume();
                    break;
                case onActivityPaused:
                    lifeCycle.onPause();
                    break;
                case onActivityStopped:
                    lifeCycle.onStop();
                    break;
                case onActivitySaveInstanceState:
                    lifeCycle.onSaveInstanceState((Bundle) info.get("bundle"));
                    break;
                case onActivityDestroyed:
                    lifeCycle.onDestroy();
                    break;
                case onRequestPermissionsResult: {
                    ArrayList<String> permissionList = (ArrayList<String>) info.get("permissions");
                    ArrayList<Integer> grantResultList = (ArrayList<Integer>) info.get("grantResults");
                    String[] permissions = null;
                    if (permissionList != null && permissionList.size() > 0) {
                        permissions = permissionList.toArray(new String[0]);
                    }
                    int[] grantResults = null;
                    if (grantResultList != null && grantResultList.size() > 0) {
                        grantResults = new int[grantResultList.size()];
                        for (int i = 0; i < grantResults.length; ++i) {
                            grantResults[i] = grantResultList.get(i);
                        }
                    }
                    lifeCycle.onRequestPermissionsResult((Integer) info.get("requestCode"), permissions, grantResults);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
