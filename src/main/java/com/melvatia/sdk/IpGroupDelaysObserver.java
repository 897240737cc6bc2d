/*
 * Callback interface that receives an IP group string and a delays string.
 */
package com.melvatia.sdk;

public interface IpGroupDelaysObserver {
    void OnGetIpGroupDelaysNotify(String ipGroup, String delays);

}
