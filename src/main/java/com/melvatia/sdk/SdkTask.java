/*
 * Contract for a named, start/stop task that can be enabled or disabled and takes string
 * parameters.
 */
package com.melvatia.sdk;

public interface SdkTask {
    void start();

    void stop();

    String getValue();

    String getName();

    void setEnabled(boolean enabled);

    SdkTask setParam(String key, String value);
}
