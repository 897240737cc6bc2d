/*
 * Per-type cache of CloudSdk instances for type indexes 0 to 4, created once through SdkFactory.
 * Each type has its own lock, so creation and refresh of one type do not block the others. A
 * cached instance with no bound Network gets getProxyPort called again at most once every five
 * minutes.
 */
package com.melvatia.sdk;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkInstanceCache {
    private static final Map<Integer, CacheEntry> cache = new ConcurrentHashMap<>();
    /**
     * Created lazily under the class lock and then reused, so every caller for a type synchronizes
     * on the same object.
     */
    private static final Object[] locks = new Object[5];

    public static CloudSdk getInstance(Context ctx, int type) {
        if (type < 0 || type >= 5) return null;

        Object lock;
        synchronized (SdkInstanceCache.class) {
            if (locks[type] == null) {
                locks[type] = new Object();
            }
            lock = locks[type];
        }

        synchronized (lock) {
            if (cache.containsKey(type)) {
                CacheEntry entry = cache.get(type);
                if (entry == null) {
                    cache.remove(type);
                    return null;
                }

                long now = System.currentTimeMillis();
                CloudSdk sdk = entry.sdk;

                // Retry at most every 5 minutes while no network is bound
                if (sdk != null && sdk.getNetwork() == null && now - entry.createdAt > 5 * 60 * 1000) {
                    sdk.getProxyPort(ctx);
                    entry.createdAt = System.currentTimeMillis();
                }

                return entry.sdk;
            } else {
                // The entry is cached even when the factory returns null, so later calls for that
                // type return null without trying to create it again.
                CloudSdk sdk = SdkFactory.create(type);
                CacheEntry entry = new CacheEntry();
                entry.createdAt = System.currentTimeMillis();
                entry.sdk = sdk;
                cache.put(type, entry);

                if (sdk != null) sdk.getProxyPort(ctx);
                return sdk;
            }
        }
    }

    static class CacheEntry {
        public long createdAt;
        public CloudSdk sdk;

        private CacheEntry() {
        }
    }
}
