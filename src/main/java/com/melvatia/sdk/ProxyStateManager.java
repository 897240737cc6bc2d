/*
 * Provides one shared ProxyStateManager, created lazily through a holder class, with all behaviour
 * inherited from VendorManager.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.vendor.VendorManager;

public class ProxyStateManager extends VendorManager {

    public static ProxyStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder {
        private static final ProxyStateManager INSTANCE = new ProxyStateManager();
    }

    private ProxyStateManager() {
    }
}
