/*
 * Holds the binding logic shared by getters that fetch an identifier from a bound service.
 * bindVendorService stores a ServiceConnection in a field and binds with BIND_AUTO_CREATE,
 * reporting a failed bind or a thrown exception to the getter at once. On connection it hands the
 * binder to the caller's callback, then unbinds unless unbindLater is set. Because the connection
 * lives in one field, a second bind on the same instance replaces it, and unbindVendorService
 * targets the latest one.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

class ServiceBindingGetter extends BaseIdGetter {

    /**
     * Set by a getter that still uses the binder after onBinderReceived returns; it then unbinds
     * through unbindVendorService once done.
     */
    protected boolean unbindLater;
    private ServiceConnection connection;

    public ServiceBindingGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
    }

    public void bindVendorService(Intent intent, final ServiceBinderCallback callback) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.debug("this service has been disconnected.");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                LogUtil.debug("the service has been connected.");
                try {
                    callback.onBinderReceived(iBinder);
                } finally {
                    if (!unbindLater) {
                        unbindVendorService();
                    }
                }
            }
        };

        try {
            // A false return means no bind was made, so onServiceConnected never runs and the
            // failure must be reported here.
            boolean bindSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (bindSuccess) {
                LogUtil.print("bind vendor service success!");
            } else {
                LogUtil.debug("bind vendor service failed! maybe this device is not support to get device id.");
                getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_FAILED, null);
            }
        } catch (Throwable exception) {
            LogUtil.error("bind oaid service exception!", exception);
            getter.onComplete(DeviceIDResult.OAID_SERVICE_BIND_EXCEPTION, null);
        }
    }

    /**
     * Only valid after bindVendorService has set connection.
     */
    protected void unbindVendorService() {
        context.unbindService(connection);
    }

    /**
     * Called from onServiceConnected, which Android delivers on the main thread, so the binder
     * call made inside it runs there too.
     */
    public interface ServiceBinderCallback {
        void onBinderReceived(IBinder binder);
    }
}
