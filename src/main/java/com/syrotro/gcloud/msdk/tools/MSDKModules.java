package com.syrotro.gcloud.msdk.tools;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Makes the SDK's optional modules (channel observers and plugins) that are named by class in the config.
 */
public class MSDKModules {
    private static final MSDKModules INSTANCE = new MSDKModules();

    public static MSDKModules getInstance() {
        return INSTANCE;
    }

    /**
     * A new instance of the named class, made with its no-arg constructor; null when there is no such class or it
     * is not a type.
     */
    public Object getChannelInstance(Class<?> type, String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                MSDKLog.e("", className + " is not a " + type.getName());
                return null;
            }
            return clazz.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            MSDKLog.d("", "no module " + className);
        } catch (Exception e) {
            MSDKLog.e("", "create module " + className + " failed : " + e);
        }
        return null;
    }
}
