package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.mgpa.toolkit.util.AppUtil;

/**
 * The vendor's unique id, kept across starts.
 */
public class UniqueIdStore {
    private static SharedPreferences prefs() {
        return AppUtil.getAppContext().getSharedPreferences("mgpa_vendor", Context.MODE_PRIVATE);
    }

    public static void saveUniqueId(String id) {
        prefs().edit().putString("unique_id", id).apply();
    }

    public static String getUniqueId() {
        return prefs().getString("unique_id", null);
    }
}
