package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bridge over a vendor service that speaks the standard binder protocol, bound by the action of
 * this bridge type. The check waits at most 1 s for the service, then moves on once.
 */
public class StandardBinderV2Bridge extends BaseVendorBridge {
    private final ServiceHolder serviceHolder;
    private final AtomicBoolean checkFinished = new AtomicBoolean(false);
    protected volatile StandardBinderService service;

    public StandardBinderV2Bridge() {
        this("com.belmeno.mgpa.vendorsdk.action.STANDARD_BINDER_V2");
    }

    protected StandardBinderV2Bridge(String action) {
        serviceHolder = new ServiceHolder(action);
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V2;
    }

    @Override
    public VendorErrCode isAvailable() {
        return service != null ? VendorErrCode.SUCCESS : VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
    }

    @Override
    public void checkVendorServer() {
        final Timer timer = new Timer();
        serviceHolder.bindService(AppUtil.getAppContext(), new ServiceBindCallback() {
            @Override
            public void bindCallBack() {
                timer.cancel();
                onServiceFound(serviceHolder.service);
            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug("%s bind timeout, is not available.", getBridgeType().getName());
                timer.cancel();
                finishCheck();
            }
        }, 1000);
    }

    /**
     * Connects when the found service supports this app, then moves the check on.
     */
    protected void onServiceFound(StandardBinderService found) {
        try {
            if (found != null && found.getSupportState() == 0) {
                service = found;
                listener.onConnectSuccess(this);
                found.registerCallback(new VendorCallback.VendorCallbackStub() {
                    @Override
                    public void systemCallBack(String type, String value) {
                        onVendorData(type, value);
                    }
                });
                listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, found.getSupportStrategy());
            }
        } catch (RemoteException e) {
            LogUtil.debug("%s service call failed.", getBridgeType().getName());
        }
        finishCheck();
    }

    private void finishCheck() {
        if (checkFinished.compareAndSet(false, true)) {
            checkSuccessor();
        }
    }

    protected void onVendorData(String key, String value) {
        VendorKey vendorKey = VendorKey.getVendorKey(key);
        if (vendorKey == VendorKey.UNKNOWN) {
            listener.onUpdatePhoneInfo(key, value);
        } else {
            listener.onUpdatePhoneInfo(vendorKey, value);
        }
    }

    @Override
    public String getSystemData(VendorKey key, String args) {
        StandardBinderService s = service;
        try {
            if (s == null) {
                return null;
            }
            return key == VendorKey.STRATEGY_SUPPORT ? s.getSupportStrategy() : s.getSystemData(key.getKey(), args);
        } catch (RemoteException e) {
            return null;
        }
    }

    @Override
    public void updateGameInfo(String jsonData) {
        StandardBinderService s = service;
        if (s != null && jsonData != null && jsonData.length() > 2) {
            try {
                s.updateGameInfo(jsonData);
            } catch (RemoteException e) {
                listener.onConnectionBroken(this);
            }
        }
    }

    @Override
    public void updateGameInfo(int key, String value) {
        updateGameInfo(buildGameInfoEntry(key, value, getBridgeType()));
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameDataMap) {
        updateGameInfo(buildGameInfoJson(gameDataMap, getBridgeType()));
    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {
        updateGameInfo(key, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameDataMap) {
        updateGameInfo(gameDataMap);
    }
}
