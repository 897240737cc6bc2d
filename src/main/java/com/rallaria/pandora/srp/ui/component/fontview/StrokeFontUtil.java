/*
 * Supplies shared defaults and font loading for the stroked text widgets. getInfo resolves a named
 * style once per process and caches the result in static fields, a null result included, so every
 * later caller gets the same values whatever Context it passes. setFont resolves a font path by
 * checking the view's assets, then the application's assets, then the file system, and hands the
 * first match to FontUtils.
 */
package com.rallaria.pandora.srp.ui.component.fontview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;

import com.rallaria.pandora.srp.util.FileUtil;
import com.rallaria.pandora.srp.util.FontUtils;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class StrokeFontUtil {

    private static String TAG = "PSR StrokeFontUtil";

    public static final int DEFAULT_STROKE_COLOR = 0xff000000;

    public static final float DEFAULT_STROKE_WIDTH = 0f;

    /**
     * White also serves as the "no fill colour given" marker: the widgets' onDraw swaps it for the
     * view's current text colour.
     */
    public static final int DEFAULT_STROKE_TEXT_COLOR = 0xffffffff;

    private static final String STYLE_NAME = "whole_stroke_text";

    private static StrokeFontInfo cacheStrokeFontInfo;

    /**
     * Set before the lookup runs, so a missing style is never searched for again and the cache
     * stays null.
     */
    private static boolean isGetInfo;

    public static StrokeFontInfo getInfo(Context context) {

        if (isGetInfo) {
            return cacheStrokeFontInfo;
        }

        isGetInfo = true;

        // A style id of 0 is treated as "style not found".
        int style = ResUtil.getStyleId(context, STYLE_NAME);
        if (style != 0) {
            TypedArray typedArray = context.obtainStyledAttributes(style, ResUtil.getStyleableIntArray(context, "PSRStrokedFontTextView"));

            int strokeColor = typedArray.getColor(
                    ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeColor"),
                    DEFAULT_STROKE_COLOR);

            float strokeWidth = typedArray.getDimension(
                    ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeWidth"),
                    DEFAULT_STROKE_WIDTH);

            int textColor = typedArray.getColor(
                    ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "strokeTextColor"),
                    DEFAULT_STROKE_TEXT_COLOR);

            String strokeFontPath = typedArray.getString(
                    ResUtil.getStyleableFieldId(context, "PSRStrokedFontTextView", "fontPath"));

            typedArray.recycle();

            cacheStrokeFontInfo = new StrokeFontInfo(strokeColor, strokeWidth, textColor, strokeFontPath);

            return cacheStrokeFontInfo;
        }

        cacheStrokeFontInfo = null;
        return null;
    }

    public static void setFont(View view, String fontPath) {
        try {
            if (!TextUtils.isEmpty(fontPath) && view != null) {
                String prePath = "";
                String fileName = "";
                // Splits at the last slash. "fonts/a.ttf" gives folder "fonts" and name "a.ttf".
                // For "a.ttf" the index is -1, so the folder stays "" and substring(0) yields the
                // whole name.
                int index = fontPath.lastIndexOf("/");
                if(index != -1) {
                    prePath = fontPath.substring(0, index);
                }
                fileName = fontPath.substring(index + 1, fontPath.length());

                // Listing the folder and testing membership checks whether the asset exists
                // without opening it. The view's own context is tried before the application
                // context, whose assets may differ.
                List<String> asset = Arrays.asList(view.getContext().getAssets().list(prePath));
                if (asset.contains(fileName)) {
                    FontUtils.getInstance().replaceFontFromAsset(view, fontPath);
                }
                else {
                    List<String> mainAsset = Arrays.asList(view.getContext().getApplicationContext().getAssets().list(prePath));
                    if (mainAsset.contains(fileName)) {
                        FontUtils.getInstance().replaceFontFromApplicationAsset(view, fontPath);
                    }
                    else {
                        if(FileUtil.isExistFile(fontPath)) {
                            FontUtils.getInstance().replaceFontFromFile(view, fontPath);
                        }
                        else {
                            LogUtil.i(TAG, "replaceFontFromFile fail because not font be found!");
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only the asset listing throws IOException here, and a failure ends the search, so
            // the file-system fallback is not tried.
            e.printStackTrace();
            LogUtil.e(TAG, "setFont fail : " + e.getMessage());
        }
    }
}
