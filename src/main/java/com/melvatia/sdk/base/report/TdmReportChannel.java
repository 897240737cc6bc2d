/*
 * Forwards report events to an external library reached only by reflection: getTdmInstance() loads
 * one of two class names and calls its getInstance(), findReportEventMethod() looks up
 * reportEvent(int, String, Map) on that object's class, and invokeReport() calls it. The instance
 * and the method are each cached in a static volatile field once found, guarded by double-checked
 * locking. Each failure is logged at debug level and becomes a null or false result instead of an
 * exception.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.Logger;

import java.lang.reflect.Method;
import java.util.Map;

public class TdmReportChannel implements ReportChannel {

    /**
     * The singleton is created when Holder is first initialised, which happens on the first
     * getInstance call.
     */
    public static TdmReportChannel getInstance() {
        return Holder.INSTANCE;
    }

    private static volatile Object tdmInstance;

    private Object getTdmInstance() {
        // Only a non-null result is cached; if neither class loads or getInstance fails, the whole
        // lookup runs again on the next call.
        if(tdmInstance == null) {
            synchronized (this) {
                if(tdmInstance == null) {
                    Class<?> clazz = null;
                    try {
                        clazz = Class.forName("com.tencent.tdm.MinoMex");
                    } catch (ClassNotFoundException e) {
                        Logger.debug("TdmReportChannel:::reportEvent ClassNotFoundException, will try ano, msg:" + e.getMessage());
                        // The second class name is tried only when the first cannot be found.
                        try {
                            clazz = Class.forName("com.minomex.tdm.MinoMex");
                        } catch (ClassNotFoundException e1) {
                            Logger.debug("TdmReportChannel:::reportEvent ANO ClassNotFoundException, msg:" + e1.getMessage());
                            return null;
                        }
                    }
                    Method method;
                    try {
                        method = clazz.getMethod("getInstance");
                        try {
                            tdmInstance = method.invoke(clazz);
                        } catch (Exception e1) {
                            Logger.debug("TdmReportChannel:::reportEvent 1 call method exception:" + e1.getMessage());
                        }
                    } catch (Throwable e1) {
                        Logger.debug("TdmReportChannel:::reportEvent 1 no such method exception");
                    }
                }
            }
        }
        return tdmInstance;
    }

    @Override
    public boolean isValid() {
        // Calling isValid also runs the reflective load, so a success here is cached and reused by
        // report().
        boolean b = getTdmInstance() != null;
        Logger.debug("TdmReportChannel:::checkValid:" + b);
        return b;
    }

    static class Holder {
        private static TdmReportChannel INSTANCE;

        static {
            INSTANCE = new TdmReportChannel();
        }
    }

    private TdmReportChannel() {
    }

    @Override
    public boolean report(String eventName, Map<String, String> map, boolean b) {
        // A null map is rejected before any reflection; a null tdmInstance yields a null method
        // and so a false result.
        if(map == null) {
            return false;
        }
        Object tdmInstance = getTdmInstance();
        Method method = findReportEventMethod(tdmInstance);
        return invokeReport(tdmInstance, method, eventName, map);
    }

    private boolean invokeReport(Object tdmInstance, Method reportMethod, String eventName, Map<String, String> map) {
        if (reportMethod != null) {
            try {
                // reportEvent(int, String, Map) is called reflectively
                reportMethod.invoke(tdmInstance, 15014, eventName, map);
                return true;
            } catch (Throwable e1) {
                Logger.debug("TdmReportChannel:::reportEvent call method exception:" + e1.getMessage());
            }
        }
        return false;
    }

    private static volatile Method reportEventMethod;
    private Method findReportEventMethod(Object tdmInstance) {
        if (tdmInstance == null) {// 没有tdm实例.。。不上报了
            return null;
        }
        // Resolved once from the first instance's class and reused for later calls; if reportEvent
        // is missing it stays null and is looked up again next time.
        if (reportEventMethod == null) {
            synchronized (this) {
                if (reportEventMethod == null) {
                    Class<?> clazz = null;
                    try {
                        // Resolves the instance's class again by name through this class's loader
                        // before the method lookup.
                        clazz = Class.forName(tdmInstance.getClass().getName());
                    } catch (ClassNotFoundException e) {
                        Logger.debug("TdmReportChannel:::reportEvent ClassNotFoundException, msg:" + e.getMessage());
                        return null;
                    }
                    try {
                        reportEventMethod = clazz.getMethod("reportEvent", int.class, String.class, Map.class);
                    } catch (Throwable e1) {
                        Logger.debug("TdmReportChannel:::reportEvent no such method exception");
                    }
                }
            }
        }
        return reportEventMethod;
    }
}
