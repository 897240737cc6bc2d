package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;

public class MSDKPolicyResourceUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getArrayId(Context context, String name) {
        return get(context, name, "array");
    }
}
