package com.syrotro.gcloud.msdk.api.report;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Report plugins are found by name: "Foo" loads com.syrotro.gcloud.msdk.report.FooReport. That
 * class needs a public no-argument constructor and must implement ReportInterface.
 */
public class MSDKPluginReport {
    /**
     * Holds one cached instance per plugin name. It is a plain HashMap, accessed only under the class lock.
     */
    static private HashMap<String,ReportInterface> reportPlugins = new HashMap<String,ReportInterface>();

    static private Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName(className);
        Constructor constructor = clazz.getConstructor();
        return constructor.newInstance();
    }
    /***
     * 获取Report插件反射类实例
     */
    static synchronized private Object getReportInstance(String PluginName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Lookup and creation run on the caller's thread; only the plugin call itself is handed to
        // the main thread.
        ReportInterface report = reportPlugins.get(PluginName);
        if(report == null) {
            String className = String.format("com.syrotro.gcloud.msdk.report.%sReport",PluginName);
            // If the class is not a ReportInterface, the cast throws ClassCastException. Nothing
            // is cached when creation fails, so the next call tries again.
            report = (ReportInterface) newInstance(className);
            reportPlugins.put(PluginName,report);
        }
        return report;
    }

    /***
     * 初始化report
     * @param PluginName
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    static public void init(String PluginName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final ReportInterface reportInterface = (ReportInterface) getReportInstance(PluginName);
        // Only reflection errors from the lookup reach the caller. The plugin call is handed to
        // ThreadUtils.runOnMainThread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.init();
            }
        });
    }

    /***
     * 上报打点
     * @param PluginName 打点平台名称
     * @param seqID
     * @param eventName
     * @param params
     * @param isRealTime
     * @param extraJson
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    static public void reportEvent(String PluginName, final String seqID, final String eventName, final HashMap<String,String> params, final boolean isRealTime, final String extraJson) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final ReportInterface reportInterface = (ReportInterface) getReportInstance(PluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.reportEvent(seqID,eventName,params,isRealTime,extraJson);
            }
        });
    }

    /***
     * 记录推送token
     * @param PluginName
     * @param seqID
     * @param token
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    static public void setPushToken(String PluginName, final String seqID, final String token) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final ReportInterface reportInterface = (ReportInterface) getReportInstance(PluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                reportInterface.setPushToken(seqID, token);
            }
        });
    }
}
