package com.mediatek.networkpolicymanager.sdk;

/**
 * A listener for the network policy service's notices; it declares no callbacks.
 */
public interface INOSListener {
}
