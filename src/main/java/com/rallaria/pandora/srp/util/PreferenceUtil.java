package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String GLOBAL_CACHE_NAME = "psr_global_cache";

    public static SharedPreferences getGlobalCachePreference(Context context) {
        return context.getSharedPreferences(GLOBAL_CACHE_NAME, Context.MODE_PRIVATE);
    }
}
