/*
 * Callback interface whose single method receives a KartinRet result.
 */
package com.melvatia.sdk;

public interface GHObserver {
    void OnQueryKartinNotify(KartinRet result);

}
