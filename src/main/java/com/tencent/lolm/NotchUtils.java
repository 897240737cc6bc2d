/*
 * Measures screen features that affect layout: navigation bar height, whether there is a display
 * cutout and how wide it is, and dp-to-pixel conversion, plus a camera availability probe. The
 * cutout methods read a static decorView that SetDecorView must set first; until then they report
 * no notch and a size of 0. Navigation bar height needs both checks to pass: the Context check (no
 * permanent menu key) and the Resources check (a system config flag). Private vendor-specific
 * probes use reflection, settings, system properties or package features, and a brand classifier
 * reads Build.BRAND.
 */
package com.tencent.lolm;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * Static, so it is shared by all callers and kept until replaced; it is a strong reference to
     * the view.
     */
    private static View decorView = null;
    /**
     * Result type of GetBrandType; Unknown covers any brand that is not matched.
     */
    enum BrandType {
        Unknown,
        HUAWEI,
        Xiaomi,
        Oppo,
        Vivo
    }
    /**
     * Returns 0 for a null context, when either navigation bar check fails, or when the dimension
     * resource is absent (identifier 0); otherwise it returns the system dimension in pixels.
     */
    public static int getNavBarHeight(Context c) {
        int result = 0;
        if (c != null && hasNavBar(c)) {
            boolean hasNav = hasNavBar(c.getResources());
            if (hasNav) {
                int key = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (key > 0) {
                    return c.getResources().getDimensionPixelSize(key);
                }
            }
        }
        return result;
    }
    public static boolean hasNavBar(@NonNull Context c) {
        ViewConfiguration config = ViewConfiguration.get(c);
        // A device with a permanent hardware menu key is treated as having no navigation bar.
        return !config.hasPermanentMenuKey();
    }
    public static boolean hasNavBar(@NonNull Resources res) {
        try {
            // getIdentifier returns 0 when the resource is absent, so a missing config counts as
            // no navigation bar; only an exception yields true.
            int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
            return id > 0 && res.getBoolean(id);
        } catch (Exception e) {
            Log.e("lgame", "hasNavBar Exception");
            return true;//默认有navibar，所以反过来思考会安全些
        }
    }

    public static boolean hasNotchInScreen(@NonNull Context context) {
        boolean hasNotch = false;
        if (decorView != null) {
            // getRootWindowInsets returns null while the view is not attached to a window, which
            // leads to false here.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    int left = displayCutout.getSafeInsetLeft();
                    int right = displayCutout.getSafeInsetRight();
                    // Only the left and right safe insets count, so a cutout that affects only the
                    // top or bottom reports no notch.
                    if (left > 0 || right > 0) {
                        hasNotch = true;
                    }
                }
            }
        } else {
            return false;
        }
        return hasNotch;
    }

    public static void SetDecorView(@NonNull View view)
    {
        decorView = view;
    }

    /**
     * Returns the larger of the left and right safe insets, e.g. left 0 and right 88 gives 88; it
     * returns 0 when there is no decor view, no insets or no cutout.
     */
    public static int getNotchSize(@NonNull Context context) {
        int left = 0;
        int right = 0;
        if (decorView != null) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {

                    left = displayCutout.getSafeInsetLeft();
                    right = displayCutout.getSafeInsetRight();
                }
            }
        }
        if(left > right)
        {
            return left;
        }
        else
        {
            return right;
        }
    }
    /**
     * Rounds by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Opens the default camera, reads its parameters and writes them back; any exception on the
     * way, including a call on a null result from open, makes the result false.
     */
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters  = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        // The camera is released on both the success and failure paths so the probe does not keep
        // it held.
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }
    /**
     * Secure-settings key read by the vendor notch check below.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Feature bit passed to the reflective feature query in the vendor notch check.
     */
    public static final int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020;// 是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008;// 是否有圆角

    private static boolean hasNotchInScreenInHuaWei(@NonNull Context context) {
        try {
            // When this setting equals 1 the check reports no notch without querying the vendor
            // class; an unset value reads as the default 0.
            if (Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 1) {
                return false;
            }

            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        } finally {
        }
        return false;
    }
    /**
     * Returns the second element of the vendor getNotchSize array, or 0 if the array has fewer
     * than two entries or the lookup fails, since ret[1] stays 0.
     */
    private static int getNotchSizeInHuaWei(@NonNull Context context) {
        final int[] ret = new int[] {0 , 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            int[] getRet = (int[])get.invoke(HwNotchSizeUtil);
            if (getRet.length > 1) {
                return getRet[1];
            } else {
                return 0;
            }
        } catch (ClassNotFoundException e) {
            Log.e("lgame", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("lgame", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("lgame", "getNotchSize Exception");
        } catch (Throwable e) {
        } finally {
        }
        return ret[1];
    }
    /**
     * Calls android.os.SystemProperties.getInt by reflection with default 0; only a value of 1
     * means a notch, and any failure gives false.
     */
    private static boolean hasNotchInScreenInXiaomi(@NonNull Context context) {
        try {
            final int ret;
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                //参数类型
                Class<?>[] paramTypes= new Class<?>[2];
                paramTypes[0]= String.class;
                paramTypes[1]= int.class;
                try {
                    Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                    //参数
                    Object[] params = new Object[2];
                    params[0] = new String("ro.miui.notch");
                    params[1] = new Integer(0);
                    ret = (int)getInt.invoke(SystemProperties, params);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return ret == 1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Throwable e) {
        } finally {
        }
        return false;
    }
    /**
     * Uses the status bar height as the notch size, or 0 when that dimension resource is absent.
     */
    private static int getNotchSizeInXiaomi(@NonNull Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
    /**
     * Detection relies on a package manager system feature flag; an exception gives false.
     */
    private static boolean hasNotchInScreenInOppo(@NonNull Context context) {
        try {
            return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        } finally {
        }
        return false;
    }
    /**
     * Queries the vendor feature class with NOTCH_IN_SCREEN_VOIO_MARK; a missing class or method,
     * or any other failure, gives false.
     */
    private static boolean hasNotchInScreenInVivo(@NonNull Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            return (boolean)get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO_MARK);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        } finally {
        }
        return false;
    }
    /**
     * Compares Build.BRAND with four names, ignoring case; any other brand maps to Unknown.
     */
    private static BrandType GetBrandType() {
        String brand = Build.BRAND; //厂商
        if (brand.equalsIgnoreCase("HUAWEI")) {
            return BrandType.HUAWEI;
        } else if (brand.equalsIgnoreCase("xiaomi")) {
            return BrandType.Xiaomi;
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return BrandType.Oppo;
        } else if (brand.equalsIgnoreCase("VIVO")) {
            return BrandType.Vivo;

        }
        return BrandType.Unknown;
    }
}
