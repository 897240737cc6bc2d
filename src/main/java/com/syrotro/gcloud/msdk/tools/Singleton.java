/*
 * Caches one instance per class in a concurrent map, creating it on the first request through a
 * double-checked lookup under a lock on the map.
 */
package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Singleton
{
    private static final ConcurrentMap<Class, Object> map = new ConcurrentHashMap<>();

    public static <T> T getSingleton(Class<T> cls)
    {
        // Lock-free fast path for classes that are already cached.
        T obj = (T) map.get(cls);

        if (obj == null) {
            try {
                synchronized (map) {
                    // Checked again under the lock so two threads racing on the first request
                    // build only one object.
                    obj = (T) map.get(cls);
                    if (obj == null) {
                        // Needs an accessible no-argument constructor; on failure the error is
                        // logged, null is returned and nothing is cached.
                        obj = cls.newInstance();
                        map.put(cls, obj);
                    }
                }
            } catch (InstantiationException e) {
                MSDKLog.e("",e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("",e.getMessage());
            }
        }
        return obj;
    }

    public static <T> T getSingleton(Class<T> cls, String channel)
    {
        // Shares the map with the other overload, so a class that is already cached is returned
        // and channel is ignored.
        T obj = (T) map.get(cls);

        if (obj == null) {
            try {
                synchronized (map) {
                    obj = (T) map.get(cls);
                    if (obj == null) {
                        obj = cls.getDeclaredConstructor(String.class).newInstance(channel);
                        map.put(cls, obj);
                    }
                }
            } catch (InstantiationException e) {
                MSDKLog.e("", e.getMessage());
            } catch (IllegalAccessException e) {
                MSDKLog.e("", e.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static<T> void Remove(Class<T> cls)
    {
        // The next get builds a fresh instance.
        map.remove(cls);
    }
}
