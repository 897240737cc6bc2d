package com.rallaria.pandora.srp.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies a typeface from assets or a file to a TextView, or to every TextView under a ViewGroup.
 */
public class FontUtils {
    private static final FontUtils sInstance = new FontUtils();

    private FontUtils() {
    }

    public static FontUtils getInstance() {
        return sInstance;
    }

    /**
     * Reads the font from the assets of the view's own context.
     */
    public void replaceFontFromAsset(View root, String path) {
        replaceFont(root, Typeface.createFromAsset(root.getContext().getAssets(), path));
    }

    /**
     * Reads the font from the assets of the application context.
     */
    public void replaceFontFromApplicationAsset(View root, String path) {
        replaceFont(root, Typeface.createFromAsset(root.getContext().getApplicationContext().getAssets(), path));
    }

    public void replaceFontFromFile(View root, String path) {
        replaceFont(root, Typeface.createFromFile(path));
    }

    private void replaceFont(View root, Typeface typeface) {
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            textView.setTypeface(typeface);
        } else if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                replaceFont(viewGroup.getChildAt(i), typeface);
            }
        }
    }
}
