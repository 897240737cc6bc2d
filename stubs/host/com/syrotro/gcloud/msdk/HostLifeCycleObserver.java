// Stand-in for a vendor SDK's lifecycle observer ("Host" in MSDK_LIFECYCLE_OBSERVERS): prints each event it receives.
package com.syrotro.gcloud.msdk;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.core.interfaces.IWakeup;

import java.util.Arrays;

import host.ProxyLine;

public class HostLifeCycleObserver implements ILifeCycle, IWakeup {
    public HostLifeCycleObserver() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ProxyLine.print("onCreate", savedInstanceState);
    }

    @Override
    public void onStart() {
        ProxyLine.print("onStart");
    }

    @Override
    public void onResume() {
        ProxyLine.print("onResume");
    }

    @Override
    public void onPause() {
        ProxyLine.print("onPause");
    }

    @Override
    public void onStop() {
        ProxyLine.print("onStop");
    }

    @Override
    public void onDestroy() {
        ProxyLine.print("onDestroy");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ProxyLine.print("onSaveInstanceState", outState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        ProxyLine.print("onNewIntent", intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ProxyLine.print("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ProxyLine.print("onRequestPermissionsResult", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void notifyReceiveIntent(Intent intent) {
        ProxyLine.print("notifyReceiveIntent", intent);
    }
}
