/*
 * Static helpers for the policy activities: they read the calling activity's manifest meta-data,
 * launch an activity by class name, read asset files, show toasts, test whether the manifest
 * declares a permission, and resolve file paths for existence checks. Most failures are caught and
 * logged rather than thrown. Callers get an empty Bundle, a null array, false, or simply no launch
 * instead of an exception.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MSDKPolicyHelper {

  public static final String LOG_TAG = "MSDKPolicyActivity";

  public static final String MSDK_POLICY_DEBUG = "MSDK_POLICY_DEBUG";
  public static final String IS_MSDK_V5 = "IS_MSDK_V5";

  /**
   * 获取当前Activity在manifest中配置的MetaData数据
   */
  public static Bundle getMetaDataInActivity(Context context) {
    // The context is cast to Activity, so any other context throws here; that is caught and an
    // empty Bundle is returned. Only the activity's own meta-data is read, not the application's.
    try {
      ActivityInfo info = ((Activity) context).getPackageManager().getActivityInfo(
          ((Activity) context).getComponentName(), PackageManager.GET_META_DATA);
      if (info.metaData != null) {
        return info.metaData;
      }
    } catch (Exception e) {
      MSDKPolicyLog.e("getMetaDataInActivity : " + e.getMessage());
    }
    return new Bundle();
  }

  /**
   * 跳转到指定页面
   */
  public static void  gotoActivityByName(Context context, String aimActivity, Intent intent) {
    // The name must be fully qualified. A null name, an unknown class or a failed launch is caught
    // and logged at debug level only, so callers cannot tell whether the launch happened.
    MSDKPolicyLog.d("gotoActivityByName : " + aimActivity);
    try {
      Class<?> clazz = Class.forName(aimActivity);
      Intent intentActivity = new Intent(context, clazz);
      intentActivity.putExtras(intent);
      intentActivity.setData(intent.getData());
      context.startActivity(intentActivity);
    } catch (Exception e) {
      MSDKPolicyLog.d("gotoActivityByName : " + e.getMessage());
    }
  }

  /**
   * Sizes the buffer from available() and fills it with one read. It returns null only if opening
   * the asset or available() throws, so callers must handle null, as readFromHtml does; an empty
   * asset gives a zero-length array.
   */
  public static byte[] readFileFromAssets(Context context, String fileName) {
    InputStream inputStream = null;
    byte[] bytes = null;
    try {
      inputStream = context.getAssets().open(fileName);
      int length = inputStream.available();
      bytes = new byte[length];
      int readSize = inputStream.read(bytes);
      if (readSize == -1) MSDKPolicyLog.e("read from asset error");
    } catch (IOException e) {
      MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        MSDKPolicyLog.e("readFileFromAssets : " + e.getMessage());
      }
    }
    return bytes;
  }

  public static void showToast(Context context, String toastMsg) {
    // Uses the application context so the toast holds no reference to the activity.
    Context applicationContext = context.getApplicationContext();
    Toast toast = Toast.makeText(applicationContext, toastMsg, Toast.LENGTH_SHORT);
    toast.show();
  }

  public static boolean isDebug(Context context) {
    Bundle bundle = getMetaDataInActivity(context);
    return bundle.getBoolean(MSDK_POLICY_DEBUG, false);
  }

  /**
   * IS_MSDK_V5 defaults to true, so the V5 path is used unless meta-data sets it false. Example:
   * for "a.db", when no such file exists relative to the working directory, V5 checks
   * getFilesDir()/a.db and V3 checks the app's database path for a.db.
   */
  public static boolean isFileExist(Context context, String fileName) {
    Bundle bundle = getMetaDataInActivity(context);
    boolean isMsdkV5 = bundle.getBoolean(IS_MSDK_V5, true);
    File targetFile = isMsdkV5 ? getAbsoluteFilePathV5(context, fileName) :
        getAbsoluteFilePathV3(context, fileName);
    return targetFile.exists();
  }

  /**
   * A fileName that already names an existing regular file is returned unchanged.
   */
  private static File getAbsoluteFilePathV3(Context context, String fileName) {
    File targetFile = new File(fileName);
    if (!targetFile.isFile()) {
      String database = context.getDatabasePath(fileName).toString();
      targetFile = new File(database);
    }
    return targetFile;
  }

  private static File getAbsoluteFilePathV5(Context context, String fileName) {
    File targetFile = new File(fileName);
    if (!targetFile.isFile()) {
      String filePath = context.getFilesDir().toString();
      targetFile = new File(filePath + File.separator + fileName);
    }

    return targetFile;
  }

  /**
   * Uses an exact string match against the requested permissions. requestedPermissions is null
   * when the manifest declares none, and a lookup failure is caught; both give false.
   */
  public static boolean hasPermissionInManifest(Context context, String permission) {
    boolean hasPermission = false;
    try {
      PackageInfo pm = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (pm.requestedPermissions != null) {
        for (String p : pm.requestedPermissions) {
          if (p.equals(permission)) {
            hasPermission = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      MSDKPolicyLog.e("hasPermissionInManifest : " + e.getMessage());
    }
    return hasPermission;
  }
}
