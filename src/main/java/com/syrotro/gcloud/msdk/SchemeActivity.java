/*
 * Receives a deep link whose scheme begins with "itopmsdk", copies its query parameters into a
 * Bundle marked with FROM_MSDK_SCHEME_ACTIVITY, and forwards them to the game's activity. The
 * target is the class named by the MSDK_GAME_ACTIVITY_CLASS_NAME meta-data entry, or the package's
 * launch intent when that entry is empty. The incoming Uri stays in the static SCHEME_URI until
 * resetUri clears it, and the activity finishes itself on every path.
 */
package com.syrotro.gcloud.msdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * 唤醒传递给msdk的URI
 */
public class SchemeActivity extends Activity {
   
    private static final String TAG = "SchemeActivity";

    public static final String SCHEME = "itopmsdk";
    /**
     * Set only once a target intent exists, so it keeps its previous value when no launch intent
     * is found.
     */
    public static Uri SCHEME_URI;
    public static final String FROM_MSDK_SCHEME_ACTIVITY = "fromShemeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MSDKLog.i("", "SchemeActivity is onStart");
        Intent thisIntent = getIntent();
        if (thisIntent == null) {
            MSDKLog.e("", "form scheme intent is null");
            finish();
            return;
        }
        Uri uri = thisIntent.getData();
        if (uri == null) {
            finish();
            return;
        }
        String uriLinkageScheme = uri.getScheme();
        MSDKLog.d("", "Uri from scheme is : " + uriLinkageScheme);
        // startsWith also accepts longer schemes that begin with this prefix, such as one with a
        // suffix appended.
        if (!TextUtils.isEmpty(uriLinkageScheme) && uriLinkageScheme.startsWith(SCHEME)) {
            try {
                Bundle bundle = CommonTools.parseUriQuery2Bundle(uri);
                bundle.putString(FROM_MSDK_SCHEME_ACTIVITY, "true");
                MSDKLog.d("", "uri bundle : " + bundle.toString());
                Intent intent = null;
                String gameActivityClassName = IT.Meta.readFromAppLN(this,
                        "MSDK_GAME_ACTIVITY_CLASS_NAME", "");
                if (!TextUtils.isEmpty(gameActivityClassName)) {
                    MSDKLog.d("", "Use game's startActivity : " + gameActivityClassName);
                    intent = new Intent();
                    intent.setClassName(this, gameActivityClassName);
                } else {
                    PackageManager pm = this.getPackageManager();
                    String packageName = this.getPackageName();
                    MSDKLog.d("", "Use packageName : " + packageName);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity, and then nothing is started.
                    intent = pm.getLaunchIntentForPackage(packageName);
                }
                if (intent != null) {
                    intent.putExtras(bundle);
                    SCHEME_URI = uri;
                    MSDKLog.d("", "SCHEME_URI is : " + uri.toString());
                    startActivity(intent);
                } 
                // finish runs whether or not an activity was started, so this activity never stays
                // on screen.
                finish();
            } catch (Exception e) {
                finish();
                MSDKLog.e("", "SchemeActivity get startActivity catch error: " + e.getMessage());
            }
        } else {
            MSDKLog.e("", "scheme fail for Uri : " + uriLinkageScheme + ", SCHEME : " + SCHEME);
            finish();
        }
    }

    /**
     * 清除保存的URI
     */
    public static void resetUri() {
        SCHEME_URI = null;
    }
   
}
