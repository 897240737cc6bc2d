/*
 * Helpers for a floating panel shown over a game activity. One path runs getprop for system
 * properties and calls an app-op check through reflection, to decide whether overlay permission
 * must be requested. Another walks the activity's decor view depth-first to read or apply system
 * UI visibility flags on a view that is an instance of a class loaded by name. The last
 * recursively rescales the layout params, padding and text size of a view tree. The visibility
 * methods need SRCommon.getGameActivity() to return an activity that has a window.
 */
package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FloatPanelUtil {
    private final static String TAG = "PSR FloatPanelUtil";

    /**
     * Returns true only when the version-name property is non-empty, the version code is at least
     * 6, and the app-op check does not report mode 0. On every other device miuiDrawOverlays stays
     * true and the result is false, and reflection failures in getAppOps also count as not
     * granted.
     */
    public static boolean isNeedPermissionPhone(Context context){
        boolean miuiDrawOverlays = true;
        if (FloatPanelUtil.isMIUIRom() && FloatPanelUtil.getMIUIVersionCode() >= 6) {//小米手机miui 6.0 以上的系统需要判断miui的DrawOverlays权限
            miuiDrawOverlays = FloatPanelUtil.getAppOps(context, 24);
            LogUtil.i(TAG, "小米手机是否有OP_SYSTEM_ALERT_WINDOW悬浮窗权限"+miuiDrawOverlays);
        }
        return !miuiDrawOverlays;
    }

    /**
     * 是否是flyme系统
     */
    private static boolean isFlyme()   {
        // Compares the exact, case-sensitive manufacturer string, so any other spelling returns
        // false.
        if (Build.MANUFACTURER.equals("Meizu")) {
            return true;
        }
        return false;
    }


    private static boolean isMIUIRom() {
        BufferedReader reader = null;
        try {
            // Runs getprop as a child process and reads only the first line of its output; an
            // empty or missing line makes the result false.
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"utf-8"), 1024);
            String line = reader.readLine();
            reader.close();
            return !TextUtils.isEmpty(line);
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to read sysprop ro.miui.ui.version.name", e);
            return false;
        } finally {
            // Closes the reader when readLine throws before the explicit close is reached.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
    }

    private static int getMIUIVersionCode() {
        BufferedReader reader = null;
        try {
            // Uses the same getprop pattern as isMIUIRom and parses the first output line with
            // Integer.valueOf, so "8" gives 8. A read failure gives 0, which fails the version
            // check of at least 6.
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"utf-8"), 1024);
            String line = reader.readLine();
            reader.close();
            return Integer.valueOf(line);
        } catch (IOException e) {
            LogUtil.e(TAG, "Unable to read sysprop ro.miui.ui.version.code", e);
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
    }

    //检查权限有没有打开
    private static boolean getAppOps(Context context,int param){
        // Looks up the app-ops service by its literal name and calls checkOp(int, int, String)
        // through reflection on the service's runtime class.
        Object object = context.getSystemService("appops");
        Class localClass = object.getClass();
        Class[] arrayOfClass = new Class[3];
        arrayOfClass[0] = Integer.TYPE;
        arrayOfClass[1] = Integer.TYPE;
        arrayOfClass[2] = String.class;
        try{
            Method method = localClass.getDeclaredMethod("checkOp",arrayOfClass);
            Object[] arrayOfObject= new Object[3];
            arrayOfObject[0] = param;
            // Outside a binder transaction, getCallingUid returns this process's own uid, so the
            // op is checked for this app's package.
            arrayOfObject[1] = Binder.getCallingUid();
            arrayOfObject[2] = context.getApplicationContext().getPackageName();
            int mode = (int) method.invoke(object,arrayOfObject);
            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as not granted.
            if (mode == 0)
                return true;
            return false;
        }catch (NoSuchMethodException e){
            e.printStackTrace();
            return false;
        }catch (IllegalAccessException e){
            e.printStackTrace();
            return false;
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            return false;
        }catch (InvocationTargetException e){
            e.printStackTrace();
            return false;
        }
    }

    public static int getUnityPlayerSystemUiVisibility() {
        final Activity activity = SRCommon.getGameActivity();
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's flags serve as the baseline, and the search looks for a player view
        // whose flags differ from it.
        int systemUiVisibility =  activity.getWindow().getDecorView().getSystemUiVisibility();
        Log.i(TAG, "systemUiVisibility:" + systemUiVisibility);
        return getUnityPlayerSystemUiVisibility(rootView,systemUiVisibility);
    }

    public static int getUnityPlayerSystemUiVisibility(View v,final int systemUiVisibility) {
        if (v == null)
            return systemUiVisibility;
        if (v instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) v;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                try {
                    // The class is loaded by name for every child. If loading fails, the exception
                    // is caught and the baseline is returned without searching further.
                    Class unityPlayerClz = Class.forName("com.unity3d.player.UnityPlayer");
                    boolean isEqual = unityPlayerClz.isInstance(child);
                    if (isEqual) {
                        int winSysUiVisibility = child.getWindowSystemUiVisibility();
                        // Window-wide flags win when they are non-zero and differ from the
                        // baseline; otherwise the view's own flags are returned, even if they
                        // equal the baseline. For example, with baseline 0, window flags 4 give 4,
                        // while window flags 0 fall back to the view's flags.
                        if (winSysUiVisibility != 0 && winSysUiVisibility != systemUiVisibility) {
                            return winSysUiVisibility;
                        }
                        return child.getSystemUiVisibility();
                    }
                } catch (Exception e) {
                    LogUtil.i(TAG, "getUnityPlayerSystemUiVisibility Exception:" + e.getMessage());
                    return systemUiVisibility;
                }
                // A subtree result counts only when it is non-zero and differs from the baseline.
                // Otherwise the loop moves on, so a match deeper in a later sibling can still win.
                int tempUiVisibility = getUnityPlayerSystemUiVisibility(child,systemUiVisibility);
                if (tempUiVisibility != 0 && tempUiVisibility != systemUiVisibility) {
                    return tempUiVisibility;
                }
            }
        }
        return systemUiVisibility;
    }


    public static void setUnityPlayerSystemUiVisibility(final int visibility) {
        final Activity activity = SRCommon.getGameActivity();
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view gets the flags first; the walk then applies the same flags to the player
        // view.
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
        setUnityPlayerSystemUiVisibility(rootView,visibility);
    }

    public static void setUnityPlayerSystemUiVisibility(View v,final int visibility) {
        if (v == null)
            return;
        if (v instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) v;
            for (int i = 0; i < rootView.getChildCount(); i++) {
                View child = rootView.getChildAt(i);
                try {
                    Class unityPlayerClz = Class.forName("com.unity3d.player.UnityPlayer");
                    boolean isEqual = unityPlayerClz.isInstance(child);
                    if (isEqual) {
                        child.setSystemUiVisibility(visibility);
                        // Returns only from this group's loop. The parent level keeps walking its
                        // later children, so matching views in other branches are also set.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                setUnityPlayerSystemUiVisibility(child,visibility);
            }
        }
    }


    /**
     * 递归缩放所有子view，按x、y方向分别缩放
     * @param viewGroup 父类型视图
     * @param xScale x缩放
     * @param yScale y缩放
     */
    public static void scaleAllChildren(ViewGroup viewGroup, float xScale, float yScale) {
        // Each call multiplies the current values, so two calls with scale 2 give four times the
        // original size.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            //缩放布局参数
            if (lp instanceof RelativeLayout.LayoutParams) {
               RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lp;
                // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
                // their meaning. The casts truncate, so width 45 at xScale 1.5 becomes 67.
                if (layoutParams.width > 0) {
                    layoutParams.width = (int) (layoutParams.width * xScale);
                }
                if (layoutParams.height > 0) {
                    layoutParams.height = (int) (layoutParams.height * yScale);
                }

                layoutParams.leftMargin = (int) (layoutParams.leftMargin * xScale);
                layoutParams.topMargin = (int) (layoutParams.topMargin * yScale);
                layoutParams.rightMargin = (int) (layoutParams.rightMargin * xScale);
                layoutParams.bottomMargin = (int) (layoutParams.bottomMargin * yScale);

                //缩放内边距
                v.setPadding((int)(v.getPaddingLeft() * xScale),
                        (int)(v.getPaddingTop() * yScale),
                        (int)(v.getPaddingRight()* xScale),
                        (int)(v.getPaddingBottom()* yScale));
                //缩放字体大小，按长宽缩放的最小值缩放
                if (v instanceof TextView) {
                    final TextView tv = ((TextView) v);
                    // getTextSize already returns pixels, so COMPLEX_UNIT_PX avoids a second
                    // density conversion. With xScale 2 and yScale 1.5, 20px text becomes 30px.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv.getTextSize() * Math.min(xScale, yScale));
                }

                // Reassigning the params makes the view request a layout pass with the changed
                // values.
                v.setLayoutParams(layoutParams);
            }
            if (v instanceof ViewGroup) {
                scaleAllChildren((ViewGroup) v, xScale, yScale);
            }
        }
    }

}
