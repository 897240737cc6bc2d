/*
 * Forwards analytics events to a class looked up by name at runtime, if that class is present.
 * report first rejects a null map, then loads the class, then finds its four-argument reportEvent
 * method, and calls it with a copy of the map. Both lookups are cached in static fields and filled
 * with double-checked locking on the single instance.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports events through INTLAnalytics, looked up by reflection.
 */
public class IntlAnalyticsReporter implements ReportChannel {

    /**
     * Holder idiom: the single instance is built the first time getInstance touches this nested
     * class.
     */
    static class InstanceHolder{
        private static IntlAnalyticsReporter instance = new IntlAnalyticsReporter();
    }

    public static IntlAnalyticsReporter getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Both stay null until a lookup succeeds, so a failed lookup is retried on the next call.
     */
    private static Class<?> analyticsClass;
    private static Method reportMethod;

    @Override
    public boolean isValid() {
        boolean valid = (loadAnalyticsClass() != null);
        Logger.log("IntlReportChannel:::checkValid:" + valid);
        return valid;
    }

    private IntlAnalyticsReporter(){}

    @Override
    public boolean report(String eventName, Map<String, String> propertiesMap, boolean force) {
        // A null map returns false before any reflective lookup runs.
        if (propertiesMap == null) {
            return false;
        }
        Class<?> clazz = loadAnalyticsClass();
        Method method = lookupReportMethod(clazz);
        return invokeReport(clazz,method, eventName, propertiesMap);
    }

    private boolean invokeReport(Class<?> clazz, Method method, String eventName, Map<String, String> propertiesMap) {
        boolean ret = false;
        if (method != null) {
            try {
                // The map is copied into a HashMap to match the looked-up parameter type, and the
                // last two string arguments are passed empty; any thrown error is logged and the
                // result stays false.
                method.invoke(clazz, eventName, new HashMap<String, String>(propertiesMap), "", "");
                ret = true;
            } catch (Throwable e) {
                Logger.log("IntlReportChannel:::reportEvent call method exception:" + e.getMessage());
            }
        }
        return ret;
    }

    private Method lookupReportMethod(Class<?> clazz){
        if (clazz == null){
            return null;
        }
        // When the method is missing, the lookup logs and returns null, and report then returns
        // false.
        if (reportMethod == null) {
            synchronized (this) {
                if (reportMethod == null) {
                    try {
                        reportMethod = clazz.getMethod("reportEvent", String.class, HashMap.class, String.class, String.class);
                    } catch (Throwable e) {
                        Logger.log("IntlReportChannel:::reportEvent no such method exception");
                    }
                }
            }
        }
        return reportMethod;
    }

    private Class<?> loadAnalyticsClass() {
        if (analyticsClass == null){
            synchronized (this){
                if (analyticsClass == null){
                    try {
                        analyticsClass = Class.forName("com.intlgame.api.analytics.INTLAnalytics");
                    } catch (Throwable e) {
                        Logger.log("IntlReportChannel:::reportEvent ClassNotFoundException, msg:" + e.getMessage());
                        // Returning here leaves analyticsClass unset, so isValid and report retry
                        // loading the class each time.
                        return null;
                    }
                }
            }
        }
        return analyticsClass;
    }
}
