package com.belmeno.tgpatask;

/**
 * The engine's callback: every result the SDK hands to the game arrives here as JSON text.
 */
public interface VmpCallback {
    int notifySystemInfo(String json);
}
