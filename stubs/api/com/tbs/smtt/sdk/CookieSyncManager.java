// Stand-in for the X5 web engine's CookieSyncManager (com.tbs.smtt): android's cookies need no sync step, so it
// hands on to android.webkit.CookieManager.flush.
package com.tbs.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        return INSTANCE;
    }

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
