package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * Finds the vendor's system service by the name the app configured (ConfigUtil permission code),
 * through ServiceManager by reflection.
 */
public class VivoBinderBridge extends StandardBinderV2Bridge {

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_BINDER;
    }

    @Override
    public void checkVendorServer() {
        IBinder binder = null;
        String name = ConfigUtil.getVivoPermissionCode();
        try {
            if (!TextUtils.isEmpty(name)) {
                binder = (IBinder) Class.forName("android.os.ServiceManager")
                        .getMethod("getService", String.class).invoke(null, name);
            }
        } catch (Exception e) {
            LogUtil.debug("get vendor system service failed: %s", name);
        }
        onServiceFound(binder != null ? new StandardBinderService(binder) : null);
    }
}
