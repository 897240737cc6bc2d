package com.rallaria.pandora.srp.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks resources up by name, so the SDK code does not depend on one R class.
 */
public class ResUtil {
    private static final String SDK_STYLEABLE_CLASS = "com.rallaria.pandora.srp.R$styleable";

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * Returns "" when there is no string of that name.
     */
    public static String getString(Context context, String name) {
        int id = getIdentifier(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * The attribute array of a declare-styleable, or null when neither R class has it.
     */
    public static int[] getStyleableIntArray(Context context, String styleable) {
        Object value = getStyleableField(context, styleable);
        return value instanceof int[] ? (int[]) value : null;
    }

    /**
     * The index of an attribute in its declare-styleable array, or 0 when neither R class has it.
     */
    public static int getStyleableFieldId(Context context, String styleable, String attr) {
        Object value = getStyleableField(context, styleable + "_" + attr);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * Tries the app package's R$styleable first, then the SDK's own.
     */
    private static Object getStyleableField(Context context, String fieldName) {
        String[] classNames = {context.getPackageName() + ".R$styleable", SDK_STYLEABLE_CLASS};
        for (String className : classNames) {
            try {
                Field field = Class.forName(className).getField(fieldName);
                return field.get(null);
            } catch (Exception ignored) {
                // not in this R class
            }
        }
        return null;
    }
}
