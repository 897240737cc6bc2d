package com.belmeno.mgpa.vendor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;

/**
 * Binds the vendor service that answers an action and keeps its client. With no such service
 * nothing is called back, and the bridge's timeout moves the check on.
 */
public class ServiceHolder {
    public static final String ACTION_STANDARD_BINDER = "com.belmeno.mgpa.vendorsdk.action.STANDARD_BINDER";

    private final String action;
    public StandardBinderService service;
    public int supportState = -1;

    public ServiceHolder() {
        this(ACTION_STANDARD_BINDER);
    }

    public ServiceHolder(String action) {
        this.action = action;
    }

    public void bindService(Context context, final ServiceBindCallback callback) {
        try {
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(action), 0);
            if (services == null || services.isEmpty()) {
                LogUtil.debug("no vendor service for %s", action);
                return;
            }
            Intent intent = new Intent(action).setClassName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = binder != null ? new StandardBinderService(binder) : null;
                    callback.bindCallBack();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                    supportState = -1;
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            LogUtil.error("bind vendor service exception!", e);
        }
    }
}
