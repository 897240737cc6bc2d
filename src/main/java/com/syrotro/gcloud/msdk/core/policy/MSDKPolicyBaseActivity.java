/*
 * Holds the app back from launching a target activity until its runtime permissions are settled.
 * onCreate reads the target class name and debug flag from this activity's manifest meta-data and
 * switches to full-screen. It then starts TDM reporting, builds requiredPermissions from a
 * resource array filtered against the manifest, and checks whether the HTML asset is empty. When
 * requestPermissions runs, it forwards to the target and finishes if every permission is already
 * held. Otherwise the system dialog runs, and onRequestPermissionsResult either forwards or shows
 * the second permission layout with quit, settings and retry buttons. requiredPermissions is
 * shared by all these steps and shrinks as permissions are found granted.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public abstract class MSDKPolicyBaseActivity extends Activity {

  /**
   * Asset name used twice: opened to test whether it is empty, and read as HTML into the second
   * layout.
   */
  static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
  static final String MSDK_PERMISSION_CONFIRMED = "MSDK_PERMISSION_CONFIRMED";
  protected static final String MSDK_RESULT_FILE_NAME_KEY =
      "MSDK_RESULT_FILE_NAME";
  /**
   * onRequestPermissionsResult acts only on results that carry this code.
   */
  private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;
  protected static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";
  /**
   * Meta-data key whose value must be a fully qualified class name, because gotoActivityByName
   * passes it to Class.forName.
   */
  private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";
  /**
   * Permissions still to ask for. It starts empty, is filled in onCreate, and loses each entry
   * found granted, so after a partial grant it holds only the denied ones.
   */
  protected ArrayList<String> requiredPermissions;
  protected MSDKPermissionLayoutSecond permissionLayoutSecond;
  /**
   * Set only by requestPermissions from checkPermissionAllGranted and false until then; the retry
   * button reads it to decide whether to show a toast.
   */
  protected boolean isAllGranted = false;
  /**
   * True when the asset cannot be opened or reports zero available bytes; stays false if the check
   * throws.
   */
  protected boolean isPermissionContentEmpty;
  /**
   * Null when the meta-data key is absent; then Class.forName fails inside gotoActivityByName, the
   * failure is only logged, and finish still runs.
   */
  private String targetActivityName;

  public MSDKPolicyBaseActivity() {
    requiredPermissions = new ArrayList<>();
  }

  @SuppressLint("WrongConstant")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    MSDKPolicyLog.init(MSDKPolicyHelper.isDebug(this));
    Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(this);
    // getMetaDataInActivity returns an empty Bundle rather than null on failure, so a missing key
    // yields null here instead of throwing.
    targetActivityName = bundle.getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);
    MSDKPolicyLog.d(MSDK_POLICY_TARGET_ACTIVITY_KEY + " : " + targetActivityName);
    super.onCreate(savedInstanceState);

    // Short-edges cutout mode lets the window draw into the display cutout on the short edges of
    // the screen.
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.layoutInDisplayCutoutMode =
        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    getWindow().setAttributes(layoutParams);

    // Lays content out behind the status and navigation bars and hides both; with IMMERSIVE they
    // stay hidden until the user swipes from an edge.
    getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE);
    // init must come before the first reportEvent, because initTDM is what applies the
    // MSDK_POLICY_TDM_REPORT_DISABLE meta-data to tdmReportDisabled.
    MSDKPolicyTDMHelper.init(this);
    MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onCreate"));
    initPermissionsList();
    checkPermissionContent();
  }

  /**
   * Built lazily on the first denial. It looks the view up by resource name in the activity's
   * current content view, so that view must contain it, or setVisibility is called on null.
   */
  private void initPermissionSecondLayout() {
    MSDKPolicyLog.i("initPermissionSecondLayout");
    int permission_layout_id = MSDKPolicyResourceUtil.getId(this,
        "msdk_perimission_layout_second");
    permissionLayoutSecond = (MSDKPermissionLayoutSecond)
        findViewById(permission_layout_id);
    permissionLayoutSecond.setVisibility(View.VISIBLE);
    permissionLayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
        @Override
        public void onQuitBtnClick() {
          MSDKPolicyLog.i("initPermissionSecondLayout - user click quit button");
          MSDKPolicyTDMHelper.reportEvent(
              MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onQuitBtnClick"));
          // 取消授权逻辑
          permissionLayoutSecond.onDestroy();
          finish();
        }

        @Override
        public void onSettingBtnClick() {
          MSDKPolicyLog.i("initPermissionSecondLayout - user click setting button");
          MSDKPolicyTDMHelper.reportEvent(
              MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onSettingBtnClick"));
          // 跳转到应用设置
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          // A package URI with this app's name opens its own app-details page; the activity stays
          // open, so the user can come back and press confirm.
          intent.setData(Uri.fromParts("package", getPackageName(), null));
          startActivity(intent);
        }

        @Override
        public void onConfirmBtnClick() {
          MSDKPolicyLog.i("initPermissionSecondLayout - user click confirm button");
          // 不能点击多次
          permissionLayoutSecond.enableConfirmButton(false);
          MSDKPolicyTDMHelper.reportEvent(
              MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onConfirmBtnClick"));
          //再次申请权限逻辑
          String[] permissions =
              requiredPermissions.toArray(new String[requiredPermissions.size()]);
          // If the user granted everything in settings, this navigates and finishes at once and
          // sets isAllGranted true, so no toast follows; otherwise the system dialog opens and the
          // toast below is shown.
          requestPermissions(permissions);

          int showToastMsgId = MSDKPolicyResourceUtil.getStringId(
              MSDKPolicyBaseActivity.this,
              "msdk_permission_layout_second_request_permission_msg");
          String permissionSecondLayOutToastMsg =
              getResources().getString(showToastMsgId);
          if (!isAllGranted) {
            MSDKPolicyHelper.showToast(MSDKPolicyBaseActivity.this,
                permissionSecondLayOutToastMsg);
          }
        }
      });
    // A missing asset reads as an empty string, so the layout then renders empty HTML.
    String permissionContent = readFromHtml(this, MSDK_PERMISSION_CONTENT_FILE);
    permissionLayoutSecond.setPermissionContentWithHtml(permissionContent);
  }

  /**
   * Decodes the asset bytes with the platform default charset, which is UTF-8 on Android; returns
   * an empty string when no buffer was produced.
   */
  protected String readFromHtml(Context context, String fileName) {
    MSDKPolicyLog.d("readFromHtml with filename: " + fileName);
    byte[] bytes = MSDKPolicyHelper.readFileFromAssets(context, fileName);
    if (bytes == null) {
      return "";
    }
    return new String(bytes);
  }

  /**
   * Keeps only configured permissions that the manifest also declares. Example: the resource lists
   * android.permission.CAMERA and android.permission.RECORD_AUDIO, but the manifest declares only
   * CAMERA, so the list ends as [CAMERA]. With no resource (id 0) the list is empty, and
   * requestPermissions then navigates straight through.
   */
  private void initPermissionsList() {
    MSDKPolicyLog.i("initPermissionsList");
    int permissionList = MSDKPolicyResourceUtil.getArrayId(this, "msdk_permission_list");
    if (permissionList != 0) {
      String[] permission_list = getResources().getStringArray(permissionList);
      // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its remove
      // would throw.
      requiredPermissions = new ArrayList<>(Arrays.asList(permission_list));
      MSDKPolicyLog.d("initPermissionsList with configured permission: " + requiredPermissions);
      // 配置的权限列表与manifest中声明的权限取交集
      // 使用交集作为申请权限的List
      for (String permission : permission_list) {
        if (!MSDKPolicyHelper.hasPermissionInManifest(this, permission)) {
          requiredPermissions.remove(permission);
        }
      }
    } else {
      requiredPermissions = new ArrayList<>();
    }
    MSDKPolicyLog.d("initPermissionList permissions after filter: " + requiredPermissions);
  }


  private void checkPermissionContent() {
    try {
      isPermissionContentEmpty = isPermissionContentEmpty(this);
    } catch (Exception e) {
      MSDKPolicyLog.d("permission content is empty");
    }
    MSDKPolicyLog.d("isPermissionContentEmpty: " + isPermissionContentEmpty);
  }

  /**
   * Takes available() on the freshly opened asset as its size; any open failure counts as empty.
   * The finally block closes the stream before either return value is handed back.
   */
  private boolean isPermissionContentEmpty(Context context) {
    MSDKPolicyLog.d("check if permission content valid");
    InputStream inputStream = null;
    int length;
    try {
      inputStream = context.getAssets().open(MSDK_PERMISSION_CONTENT_FILE);
      length = inputStream.available();
    } catch (IOException e) {
      MSDKPolicyLog.e(
          "exception when check " + MSDK_PERMISSION_CONTENT_FILE + e.getMessage());
      return true;
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          MSDKPolicyLog.e("close input stream failed with error: " + e.getMessage());
        }
      }
    }
    // check if html empty
    return length <= 0;
  }

  /**
   * Copies this activity's intent extras and data onto the launch, then finishes so Back does not
   * return here; finish runs even if the launch failed.
   */
  protected void navigateTargetActivity() {
    MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("navigateTargetActivity"));
    MSDKPolicyHelper.gotoActivityByName(MSDKPolicyBaseActivity.this,
        targetActivityName, getIntent());
    finish();
  }

  /**
   * An empty array means nothing to ask for, so it navigates directly. Otherwise
   * checkPermissionAllGranted both tests and prunes requiredPermissions, and the dialog is built
   * from the pruned list, so only still-missing permissions are asked for.
   */
  protected void requestPermissions(String[] permissions) {
    MSDKPolicyLog.d("requestPermissions: " + Arrays.toString(permissions));
    if (permissions.length == 0) {
      navigateTargetActivity();
      return;
    }
    isAllGranted = checkPermissionAllGranted(permissions);
    if (isAllGranted) {
      navigateTargetActivity();
    } else {
      // The outcome arrives asynchronously in onRequestPermissionsResult under
      // MSDK_PERMISSION_REQUEST_CODE.
      ActivityCompat.requestPermissions(MSDKPolicyBaseActivity.this,
          requiredPermissions.toArray(new String[requiredPermissions.size()]),
          MSDK_PERMISSION_REQUEST_CODE);
    }
  }

  /**
   * 检查多个权限是否都允许了
   */
  protected boolean checkPermissionAllGranted(String[] permissions) {
    // Besides returning the result, it removes each granted permission from requiredPermissions
    // and reports what remains. Example: [A, B] with only A granted returns false and leaves [B].
    // An empty array returns true.
    MSDKPolicyLog.d("checkPermissionAllGranted: " + Arrays.toString(permissions));
    boolean isAllGranted = true;
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) !=
          PackageManager.PERMISSION_GRANTED) {
        // 有权限没有被授予
        isAllGranted = false;
      } else {
        // remove permission which is granted
        requiredPermissions.remove(permission);
      }
    }
    Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("checkPermissionAllGranted");
    eventMap.put("permissionsPending", requiredPermissions.toString());
    MSDKPolicyTDMHelper.reportEvent(eventMap);
    return isAllGranted;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    MSDKPolicyLog.d("onRequestPermissionsResult requestCode : " + requestCode);
    MSDKPolicyLog.d("onRequestPermissionsResult permissions : " + Arrays.toString(permissions));
    MSDKPolicyLog.d("onRequestPermissionsResult permissions : " + Arrays.toString(permissions));
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {
      // This local shadows the field, so the field keeps the value set in requestPermissions.
      boolean isAllGranted = true;
      // grantResults runs parallel to permissions, so index i pairs each result with its name.
      if (grantResults.length > 0) {
        int i = 0;
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            // 有一个没有同意
            isAllGranted = false;
          } else {
            requiredPermissions.remove(permissions[i]);
          }
          i++;
        }
      } else {
        // Android delivers empty arrays when the request is interrupted; that case counts as a
        // denial.
        isAllGranted = false;
      }
      Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("onRequestPermissionsResult");
      eventMap.put("permissionsPending", requiredPermissions.toString());
      MSDKPolicyTDMHelper.reportEvent(eventMap);

      if (isAllGranted) {
        MSDKPolicyLog.d("onRequestPermissionsResult - all permission granted");
        navigateTargetActivity();
      } else {
        MSDKPolicyLog.d("onRequestPermissionsResult - not all granted, go to PermissionLayoutSecond");

        // The layout is reused on later denials; only the first denial builds it.
        if (this.permissionLayoutSecond != null) {
          this.permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
        } else {
          initPermissionSecondLayout();
          this.permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
        }
        // Re-enables the confirm button that onConfirmBtnClick disabled before retrying.
        this.permissionLayoutSecond.enableConfirmButton(true);
        dismissPermissionContent();
      }
    }
  }

  @Override
  protected void onDestroy() {
    MSDKPolicyLog.i("onDestroy");
    MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onDestroy"));
    super.onDestroy();

    // Lets the layout drop its own references before the field is cleared.
    if (permissionLayoutSecond != null) {
      permissionLayoutSecond.onDestroy();
    }
    permissionLayoutSecond = null;
  }

  /**
   * No-op by default; it is called after each denial once the second layout is visible, so
   * subclasses can override it to hide their own content.
   */
  protected void dismissPermissionContent() {}
}
