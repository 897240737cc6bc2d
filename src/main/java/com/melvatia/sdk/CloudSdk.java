/*
 * Contract for one network-type SDK implementation. Callers start it, optionally with options, and
 * query its status, retry count, user ids, proxy port, priority and bound Network.
 * SdkInstanceCache gets these from SdkFactory and polls getNetwork and getProxyPort on them.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.Network;

import java.util.List;

public interface CloudSdk {
    void initialize(Context context);

    int start(Context context, boolean udpOnly);

    String getErrorMessage();

    String getTypeName();

    int getStatus();

    int getRetryCount();

    List<String> getUserIds();

    String getVersion();

    int getProxyPort(Context context);

    int getPriority();

    boolean isEnabled(Context context);

    boolean isTypeSupported(int capabilityFlag);

    String getProperty(String key);

    int getFlagValue(int flags);

    int getSlotStatus(int slotIndex);

    int startWithOptions(Context context, boolean udpOnly, boolean requireVercode, boolean includeSystem);

    Network getNetwork();
}
