/*
 * Holds callbacks that must run once an external Java library has been loaded by the script side.
 * Before loadLibDone is set, listeners are queued in two lists, and executeCallbacks runs the
 * high-priority list first, then the normal one, under a shared lock. Once jsDidLoadExtJavaLib has
 * set the flag, new registrations run their callback at once on the calling thread instead of
 * being queued.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;

public class MSDKPIXInit {
    private static ArrayList<LibLoadListener> listeners = new ArrayList<>();
    private static ArrayList<LibLoadListener> highPriorityListeners = new ArrayList<>();
    private static Object lock = new Object();
    private static volatile boolean loadLibDone;

    public interface LibLoadListener {
        void onLibLoaded();
    }

    /**
     * Setting the flag does not run the queue, so this must be called separately. The lists are
     * kept afterwards, so a second call runs every queued listener again.
     */
    public static void executeCallbacks() {
        synchronized (lock) {
            //先执行高优先级监听器
            for (LibLoadListener listener : highPriorityListeners) {
                if (listener != null) {
                    listener.onLibLoaded();
                }
            }
            for (LibLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onLibLoaded();
                }
            }
        }
    }

    /**
     * 加载完成后再注册监听的代码，将在注册，而不是监听触发的方式执行
     */
    public static void registerLibLoadListener(LibLoadListener listener) {
        if (listener == null) {
            return;
        }

        if (loadLibDone) {
            listener.onLibLoaded();
            return;
        }

        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * 加载完成后再注册监听的代码，将在注册，而不是监听触发的方式执行，高优先级，
     * 确保先调用
     */
    public static void registerHighPriorityLibLoadListener(LibLoadListener listener) {
        if (listener == null) {
            return;
        }

        if (loadLibDone) {
            listener.onLibLoaded();
            return;
        }

        synchronized (lock) {
            highPriorityListeners.add(listener);
        }
    }

    /**
     * 表示js端已经加载了外置java类库
     */
    public static void jsDidLoadExtJavaLib() {
        loadLibDone = true;
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }
}
