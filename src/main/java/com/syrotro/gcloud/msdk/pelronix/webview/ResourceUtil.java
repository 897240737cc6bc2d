package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Resource ids by name (0 when absent), for the web view screens.
 */
public class ResourceUtil {
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * The font assets/fonts/NAME.ttf, null when there is none.
     */
    public static Typeface getTypeface(Context context, String name) {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
        } catch (Exception e) {
            return null;
        }
    }
}
