// Stand-in for the GCloud core's GCloudAppLifecycle (com.gcore.gcloud.plugin): the registry of plugin observers,
// added by class name, to which the activity's events are forwarded in registration order.
package com.gcore.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    private static final String TAG = "GCloudAppLifecycle";

    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    private final List<GCloudAppLifecycleObserver> observers = new ArrayList<>();

    private interface Event {
        void send(GCloudAppLifecycleObserver observer);
    }

    /**
     * Creates the named class with its public no-arg constructor and registers it, once per class. A name
     * with no class, or a class that is not an observer, is logged and ignored.
     */
    public synchronized void addObserverByName(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!GCloudAppLifecycleObserver.class.isAssignableFrom(clazz)) {
                Log.w(TAG, className + " is not a GCloudAppLifecycleObserver");
                return;
            }
            for (GCloudAppLifecycleObserver observer : observers) {
                if (observer.getClass() == clazz) {
                    return;
                }
            }
            observers.add((GCloudAppLifecycleObserver) clazz.getConstructor().newInstance());
        } catch (Throwable t) {
            Log.w(TAG, "addObserverByName " + className + " failed: " + t);
        }
    }

    private void dispatch(String name, Event event) {
        List<GCloudAppLifecycleObserver> current;
        synchronized (this) {
            current = new ArrayList<>(observers);
        }
        for (GCloudAppLifecycleObserver observer : current) {
            try {
                event.send(observer);
            } catch (Throwable t) {
                Log.e(TAG, name + " on " + observer.getClass().getName() + " failed", t);
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch("onCreate", o -> o.onCreate(activity, savedInstanceState));
    }

    public void onStart() {
        dispatch("onStart", GCloudAppLifecycleObserver::onStart);
    }

    public void onResume() {
        dispatch("onResume", GCloudAppLifecycleObserver::onResume);
    }

    public void onPause() {
        dispatch("onPause", GCloudAppLifecycleObserver::onPause);
    }

    public void onStop() {
        dispatch("onStop", GCloudAppLifecycleObserver::onStop);
    }

    public void onDestroy() {
        dispatch("onDestroy", GCloudAppLifecycleObserver::onDestroy);
    }

    public void onRestart() {
        dispatch("onRestart", GCloudAppLifecycleObserver::onRestart);
    }

    public void onNewIntent(Intent intent) {
        dispatch("onNewIntent", o -> o.onNewIntent(intent));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch("onActivityResult", o -> o.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch("onRequestPermissionsResult", o -> o.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
