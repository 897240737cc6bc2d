/*
 * Passes Xiaomi system status callbacks to the listener of the owning XiaomiVendorServer, turning
 * known keys into VendorKey values first.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.SystemCallback;

/**
 * 小米系统状况回调，收到的数据转发给监听器
 */
public final class XiaomiSystemCallback implements SystemCallback {


    public final XiaomiVendorServer vendor;

    public XiaomiSystemCallback(XiaomiVendorServer vendor){
        this.vendor = vendor;
    }

    /**
     * 系统回调
     */
    @Override
    public void systemCallback(String key, String xiaomiData) {
        try{
            LogUtil.debug("xiaomi system callback key %s  value: %s ",String.valueOf(key),xiaomiData);
            // A key that maps to a known VendorKey is sent typed. Any other key maps to UNKNOWN
            // and is sent as its raw string, so unrecognised data still reaches the listener.
            VendorKey vKey = VendorKey.getVendorKey(key);
            if(vKey != VendorKey.UNKNOWN){
                vendor.listener.onUpdatePhoneInfo(vKey,xiaomiData);
            } else {
                vendor.listener.onUpdatePhoneInfo(key,xiaomiData);
            }
        }catch (Exception e){
            // The exception is logged and swallowed, so it never propagates back to the SDK
            // caller.
            LogUtil.debug("xiaomi system callback exception.");
        }
    }
}
