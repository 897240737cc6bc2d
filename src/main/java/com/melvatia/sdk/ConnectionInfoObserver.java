/*
 * Callback interface whose single method receives a NetworkState.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.utils.NetworkUtils2.NetworkState;

public interface ConnectionInfoObserver {
    void OnConnectionInfoNotify(NetworkState state);

}
