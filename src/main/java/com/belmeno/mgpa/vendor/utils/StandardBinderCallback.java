/*
 * Receives system events from the vendor service and relays them to the owning bridge's listener.
 * systemCallBack maps known event names to VendorKey values and only logs two of them. Any other
 * name passes through as a raw string. Any exception is caught and logged, including one from a
 * null type in the string switch or from a null listener.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class StandardBinderCallback extends VendorCallback.VendorCallbackStub {
    public final StandardBinderBridge owner;

    public StandardBinderCallback(StandardBinderBridge owner) {
        this.owner = owner;
    }

    @Override
    public void systemCallBack(String type, String value) {
        try {
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", type, String.valueOf(value));
            switch (type) {
                case "low_battery": {
                    // The event's value is ignored; this event always reports "1".
                    owner.listener.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    break;
                }

                case "thermal": {
                    owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                    break;
                }

                case "bss_list": {
                    owner.listener.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, value);
                    break;
                }

                case "sta_status": {
                    owner.listener.onUpdatePhoneInfo(VendorKey.STA_STATUS, value);
                    break;
                }

                case "display": {
                    LogUtil.debug("display: %s", value);
                    break;
                }

                case "input": {
                    LogUtil.debug("input: %s", value);
                    break;
                }

                default: {
                    // Unknown names go unchanged to the String-typed onUpdatePhoneInfo overload.
                    owner.listener.onUpdatePhoneInfo(type, value);
                }
            }
        } catch (Exception e) {
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }
}
