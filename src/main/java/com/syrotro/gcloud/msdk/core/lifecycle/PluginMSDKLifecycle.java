package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gcore.gcloud.plugin.GCloudAppLifecycleObserver;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

/**
 * The SDK's start hook, which GCloudActivity registers by name: starts MSDKPlatform on the activity's creation and
 * hands it the events the activity callbacks do not carry; lets the activity go when it is destroyed.
 */
public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {
    public PluginMSDKLifecycle() {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        MSDKPlatform.initialize(activity);
        MSDKPlatform.registerMSDKLifeCycle(activity);
    }

    @Override
    public void onDestroy() {
        MSDKPlatform.releaseActivity();
    }

    @Override
    public void onNewIntent(Intent intent) {
        MSDKPlatform.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
