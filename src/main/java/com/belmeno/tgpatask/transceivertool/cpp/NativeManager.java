package com.belmeno.tgpatask.transceivertool.cpp;

/**
 * The probes of the native "tgpa" plugin, which the app loads at start; this class loads none.
 */
public class NativeManager {
    private static final NativeManager instance = new NativeManager();

    public static NativeManager getInstance() {
        return instance;
    }

    /** Delays in ms with 3 decimals, each followed by ";"; "-1.000" marks a lost probe. */
    public native String ping(String host, byte[] payload, int count, int intervalMs, int timeoutMs);

    /** One "hop ip rtt" line per hop. */
    public native String tracert(String host, byte[] payload, int count, int intervalMs, int timeoutMs, int maxHops);

    /** The cloud-control key. */
    public native String getKey();
}
