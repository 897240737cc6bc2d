/*
 * Frees memory held in static caches by reaching into framework and runtime classes through
 * reflection. CustomJavaGc calls the clearers one after another in a fixed order. Each clearer
 * catches its own exceptions and only prints them. So a class, field or method that is missing on
 * a given platform stops that clearer early without affecting the others.
 */
package com.tencent.lolm;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LGameJavaHeapMgr {
    private static final String TAG = "LGameJavaHeapMgr";


    /**
     * The clearers share no state and each absorbs its own failures, so one throwing does not
     * prevent the next from running.
     */
    public static void CustomJavaGc()
    {
        ClearJarURLConnectionImpl();
        ClearJarFileFactory();
        ClearDrawableCache();
    }

    public static void ClearJarURLConnectionImpl() {
    }

    /**
     * Reads the static Resources.sPreloadedDrawables field and, when it holds an array, clears
     * each non-null element through LongSparseArray's size and clear methods. It logs the size
     * before and after, e.g. 40 then 0.
     */
    public static void ClearDrawableCache() {
        try {
            Class resourceClass = Class.forName("android.content.res.Resources");

            if(resourceClass != null) {
                Field sPreloadedDrawablesField = resourceClass.getDeclaredField("sPreloadedDrawables");
                if(sPreloadedDrawablesField != null) {
                    sPreloadedDrawablesField.setAccessible(true);

                    // get(null) reads a static field; if getDeclaredField finds no such field it
                    // throws, and the catch at the end of the method ends the work.
                    Object sPreloadedDrawables = sPreloadedDrawablesField.get(null);
                    if(sPreloadedDrawables != null)
                    {
                        // When the field holds a single object rather than an array, nothing is
                        // cleared; the case is only logged.
                        if(!sPreloadedDrawables.getClass().isArray()){
                            Log.d(TAG, "sPreloadedDrawables is not array");
                        }
                        else
                        {
                            Log.d(TAG, "sPreloadedDrawables is array");

                            Class longSparseArrayClass = Class.forName("android.util.LongSparseArray");

                            Method sizeMethod = longSparseArrayClass.getDeclaredMethod("size");
                            Method clearMethod = longSparseArrayClass.getDeclaredMethod("clear");

                            Method gcMethod = longSparseArrayClass.getDeclaredMethod("gc");
                            gcMethod.setAccessible(true);

                            // Each element is expected to be a LongSparseArray; an element of
                            // another type makes invoke throw, which ends the loop and leaves
                            // later elements uncleared.
                            for(int i = 0; i < Array.getLength(sPreloadedDrawables); ++i){
                                Object o = Array.get(sPreloadedDrawables, i);
                                if(o!=null){
                                    Log.d(TAG, "sPreloadedDrawables size is " + ((Integer) sizeMethod.invoke(o)).intValue());

                                    clearMethod.invoke(o);

                                    Log.d(TAG, "sPreloadedDrawables size is " + ((Integer) sizeMethod.invoke(o)).intValue());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the static fileCache and urlCache maps of JarFileFactory, logging both sizes before
     * and after.
     */
    public static void ClearJarFileFactory() {
        try {
            Class jarFileFactoryClass = Class.forName("sun.net.www.protocol.jar.JarFileFactory");
            if (jarFileFactoryClass != null) {
                Field fileCacheField = jarFileFactoryClass.getDeclaredField("fileCache");
                if (fileCacheField != null) {
                    fileCacheField.setAccessible(true);
                    Object fileCache = fileCacheField.get(null);

                    Field urlCacheField = jarFileFactoryClass.getDeclaredField("urlCache");
                    if (urlCacheField != null) {
                        urlCacheField.setAccessible(true);
                        Object urlCache = urlCacheField.get(null);

                        // size and clear are taken from java.util.HashMap, so both fields must
                        // hold HashMap instances or subclasses; otherwise invoke throws and the
                        // outer catch ends the method.
                        Class hashMapClass = Class.forName("java.util.HashMap");

                        Method sizeMethod = hashMapClass.getDeclaredMethod("size");
                        Log.d(TAG, "fileCacheSize:" + ((Integer) sizeMethod.invoke(fileCache)).intValue()+", urlCacheSize:"+ ((Integer) sizeMethod.invoke(urlCache)).intValue());

                        Method clearMethod = hashMapClass.getDeclaredMethod("clear");
                        clearMethod.setAccessible(true);
                        // fileCache is cleared before urlCache, so an exception from the first
                        // clear leaves urlCache untouched.
                        clearMethod.invoke(fileCache);
                        clearMethod.invoke(urlCache);

                        Log.d(TAG, "fileCacheSize2:" + ((Integer) sizeMethod.invoke(fileCache)).intValue()+", urlCacheSize2:"+ ((Integer) sizeMethod.invoke(urlCache)).intValue());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
