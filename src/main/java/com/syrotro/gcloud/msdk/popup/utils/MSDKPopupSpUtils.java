package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class MSDKPopupSpUtils {
    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String def) {
        return sp(context, name).getString(key, def);
    }

    public static void putString(Context context, String name, String key, String value) {
        sp(context, name).edit().putString(key, value).apply();
    }

    public static boolean contains(Context context, String name, String key) {
        return sp(context, name).contains(key);
    }

    /**
     * Removes every key of the file except those in keep.
     */
    public static void deleteAllItemsWithout(Context context, String name, Set<String> keep) {
        SharedPreferences.Editor editor = sp(context, name).edit();
        for (String key : sp(context, name).getAll().keySet()) {
            if (!keep.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
