/*
 * Provides a single shared NetworkChecker whose behaviour comes entirely from VendorManager.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.vendor.VendorManager;

public class NetworkChecker extends VendorManager {

    /**
     * 获取 NetworkChecker 单例实例。
     *
     * @return 此类的唯一实例。
     */
    public static NetworkChecker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    static class InstanceHolder {
        private static final NetworkChecker INSTANCE = new NetworkChecker();
    }

    private NetworkChecker() {
        // 私有构造函数，强制通过 getInstance() 访问
    }
}
