/*
 * Callback interface that receives a ping target, its delay and two text fields.
 */
package com.melvatia.sdk;

public interface PingObserver {
    void OnPingNotify(String target, int delay, String desc, String detail);

}
