package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.util.HashMap;

/**
 * Watches the default network while the activity is in front and tells the scripts (module "msdkpix-network",
 * {"connected": "1" or "0"}) when it comes or goes.
 */
public class NetworkLifeCycleCallback implements ILifeCycle {
    private static final String MODULE = "msdkpix-network";

    private ConnectivityManager.NetworkCallback networkCallback = null;

    private static void notifyConnected(boolean connected) {
        HashMap<String, String> info = new HashMap<>();
        info.put("connected", connected ? "1" : "0");
        MSDKPIXMessageUtils.sendMsgToJs("", MODULE, info);
    }

    private ConnectivityManager connectivityManager() {
        Activity activity = MSDKPlatform.getActivityCur();
        return activity == null ? null : (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onResume() {
        ConnectivityManager manager = connectivityManager();
        if (manager == null || networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyConnected(true);
            }

            @Override
            public void onLost(Network network) {
                notifyConnected(false);
            }
        };
        try {
            manager.registerDefaultNetworkCallback(networkCallback);
        } catch (Exception e) {
            MSDKLog.e("", "registerDefaultNetworkCallback : " + e.getMessage());
            networkCallback = null;
        }
    }

    private void unregister() {
        ConnectivityManager manager = connectivityManager();
        if (manager != null && networkCallback != null) {
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                MSDKLog.e("", "unregisterNetworkCallback : " + e.getMessage());
            }
        }
        networkCallback = null;
    }

    @Override
    public void onPause() {
        unregister();
    }

    @Override
    public void onDestroy() {
        unregister();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
