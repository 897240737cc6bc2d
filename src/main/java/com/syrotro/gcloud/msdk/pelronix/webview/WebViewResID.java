package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;

/**
 * The ids of the browser screen's resources, looked up by name (0 when absent).
 */
public class WebViewResID {
    public static int layout_webview_activity;
    public static int titleBar, webTitle, openByBrowser, return_app, playout, webview, toolbar;
    public static int back, backUnclickable, forward, forwardUnclickable, refresh, stop, more, land_more;
    public static int dimen_fling_limit_x, dimen_fling_limit_y, dimen_titlebar_height;
    public static int color_toolbar_visible, color_toolbar_invisible;
    public static int str_upload_file_title;

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void init(Context context) {
        layout_webview_activity = get(context, "msdk_webview_activity", "layout");
        titleBar = get(context, "titleBar", "id");
        webTitle = get(context, "webTitle", "id");
        openByBrowser = get(context, "openByBrowser", "id");
        return_app = get(context, "return_app", "id");
        playout = get(context, "playout", "id");
        webview = get(context, "webview", "id");
        toolbar = get(context, "toolbar", "id");
        back = get(context, "back", "id");
        backUnclickable = get(context, "backUnclickable", "id");
        forward = get(context, "forward", "id");
        forwardUnclickable = get(context, "forwardUnclickable", "id");
        refresh = get(context, "refresh", "id");
        stop = get(context, "stop", "id");
        more = get(context, "more", "id");
        land_more = get(context, "land_more", "id");
        dimen_fling_limit_x = get(context, "fling_limit_x", "dimen");
        dimen_fling_limit_y = get(context, "fling_limit_y", "dimen");
        dimen_titlebar_height = get(context, "titlebar_height", "dimen");
        color_toolbar_visible = get(context, "toolbar_visible", "color");
        color_toolbar_invisible = get(context, "toolbar_invisible", "color");
        str_upload_file_title = get(context, "upload_file_title", "string");
    }
}
