/*
 * Calls an arbitrary named method on a plugin object found by name, loading and caching the plugin
 * by reflection on first use. Unlike the crash and friend proxies, the call runs on the caller's
 * thread and its result is returned directly.
 */
package com.syrotro.gcloud.msdk.api.extend;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * MSDK Extend 子系统对象代理
 */
 public class MSDKPluginExtend {

  private static HashMap<String, Object> extendPlugins = new HashMap<>();

    private static Object newInstance(String className, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(className).getConstructor(String.class).newInstance(extInfo);
    }

    /**
     * "Foo" loads com.syrotro.gcloud.msdk.extend.FooExtend. extInfo reaches the constructor
     * only on first creation; later calls reuse the cached instance whatever extInfo they pass.
     */
    private static synchronized Object getExtendInstance(String pluginName, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Object extendObj = extendPlugins.get(pluginName);
        if (extendObj == null) {
            extendObj = newInstance(String.format("com.syrotro.gcloud.msdk.extend.%sExtend", pluginName), extInfo);
            extendPlugins.put(pluginName,extendObj);
        }
        return extendObj;
    }

    public static String invoke(String pluginName, String method, String jsonArg, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
    Object extend = getExtendInstance(pluginName, extInfo);
    // Looks up a public method with two String parameters; its return value is cast to String, so
    // a method returning another type throws ClassCastException, and an exception inside the
    // method arrives wrapped in InvocationTargetException.
    return (String) extend.getClass().getMethod(method,String.class, String.class).invoke(extend, jsonArg, extInfo);
    }

 }
