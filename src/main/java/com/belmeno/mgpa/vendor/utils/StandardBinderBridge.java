/*
 * Connects to a vendor service over a standard binder interface and forwards game data to it as
 * JSON. checkVendorServer binds through the ServiceHolder and waits at most one second. On a
 * successful bind it refreshes the support state, reports success and the strategy to the
 * listener, and registers a StandardBinderCallback for system events. Either way, the check chain
 * then moves to the next bridge. The bound flag and the cached support state gate the later
 * queries and updates, so calls made before a successful isAvailable do nothing or return null.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StandardBinderBridge extends BaseVendorBridge {
    /**
     * Used by every remote call in this class: holds the service proxy and the support state last
     * read from it.
     */
    public final ServiceHolder serviceHolder = new ServiceHolder();
    /**
     * Set to true only when isAvailable sees state 0; this class never sets it back to false.
     */
    public boolean bound = false;

    /**
     * Maps the support state to an error code: 0 supported, 1 auth failed, -1 not supported or no
     * service, anything else failed. Example: a service reporting 1 returns
     * TGPA_BINDER_AUTH_FAILED and leaves bound unchanged.
     */
    @Override
    public VendorErrCode isAvailable() {
        // refresh the support state reported by the bound service
        try {
            StandardBinderService service = serviceHolder.service;
            if (service != null) {
                serviceHolder.supportState = service.getSupportState();
            } else {
                // Without a service the state is forced to -1, so the result is
                // TGPA_BINDER_NOT_SUPPORT.
                serviceHolder.supportState = -1;
            }
        } catch (RemoteException e) {
            // keep the previous state
        }

        int state = serviceHolder.supportState;
        if (state == 0) {
            LogUtil.debug("standard binder v1 is support.");
            bound = true;
            return VendorErrCode.SUCCESS;
        } else if (state == 1) {
            LogUtil.debug("standard binder v1 auth failed.");
            return VendorErrCode.TGPA_BINDER_AUTH_FAILED;
        } else if (state == -1) {
            LogUtil.debug("standard binder v1 is not support.");
            return VendorErrCode.TGPA_BINDER_NOT_SUPPORT;
        } else {
            LogUtil.debug("standard binder v1 sdk check failed.");
            return VendorErrCode.FAILED;
        }
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.STANDARD_BINDER_V1;
    }

    /**
     * STRATEGY_SUPPORT goes to getSupportStrategy; every other key is sent by its numeric key with
     * args. Returns null when not bound, when the state is not 0, when there is no service, or
     * when the remote call throws.
     */
    @Override
    public String getSystemData(VendorKey key, String args) {
        if (!bound) {
            return null;
        }

        switch (key) {
            case STRATEGY_SUPPORT: {
                if (serviceHolder.supportState == 0) {
                    StandardBinderService service = serviceHolder.service;
                    if (service != null) {
                        try {
                            return service.getSupportStrategy();
                        } catch (RemoteException e) {
                            // fall through to null
                        }
                    }
                }
                return null;
            }

            default: {
                if (serviceHolder.supportState == 0) {
                    StandardBinderService service = serviceHolder.service;
                    if (service != null) {
                        try {
                            return service.getSystemData(key.getKey(), args);
                        } catch (RemoteException e) {
                            return null;
                        }
                    }
                }
                return null;
            }
        }
    }

    /**
     * STANDARD_BINDER_V1 has no name mapping in getKeyName and no case in quoteValue, so key 5
     * with value "30" becomes {"5":"30"}.
     */
    @Override
    public void updateGameInfo(int key, String value) {
        if (bound) {
            String gameJsonData = buildGameInfoEntry(key, value, VendorBridgeType.STANDARD_BINDER_V1);
            updateGameInfo(gameJsonData);
        }
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> gameDataMap) {
        if (bound) {
            String jsonData = buildGameInfoJson(gameDataMap, VendorBridgeType.STANDARD_BINDER_V1);
            updateGameInfo(jsonData);
        }
    }

    @Override
    public void updateGameInfo(String jsonData) {
        // A length above 2 skips "{}", which buildGameInfoJson returns for an empty map, so an
        // empty update never reaches the service.
        if (bound && jsonData != null && jsonData.length() > 2) {
            LogUtil.debug("binder v1 update game json: %s", jsonData);
            if (serviceHolder.supportState == 0) {
                StandardBinderService service = serviceHolder.service;
                if (service != null) {
                    try {
                        service.updateGameInfo(jsonData);
                    } catch (RemoteException e) {
                        // ignored
                    }
                }
            }
        }
    }

    @Override
    public void updateGameInfoToSSP(int type, String value) {
        updateGameInfo(type, value);
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> gameDataMap) {
        updateGameInfo(gameDataMap);
    }

    @Override
    public String getSSPHardwareData() {
        return "ERROR";
    }

    /**
     * Overrides the base rule, so this bridge always reports SSP support; its SSP update methods
     * reuse the plain game-info path.
     */
    @Override
    public boolean isSSPAvailable() {
        return true;
    }

    @Override
    public void checkVendorServer() {
        // Once binding completes, this callback checks availability, notifies the listener,
        // registers the event callback and reports the strategy. It then advances the chain on
        // both success and failure, unless the timeout already did: the chain moves on once.
        final AtomicBoolean checkFinished = new AtomicBoolean(false);
        // Timer starts its own background thread, which either cancel call below ends.
        final Timer timer = new Timer();
        serviceHolder.bindService(AppUtil.getAppContext(), new ServiceBindCallback() {
            @Override
            public void bindCallBack() {
                // Drops the pending timeout if the bind result comes first. A timeout task that is
                // already running is not stopped by this, which is why checkFinished is still
                // needed.
                timer.cancel();
                if (StandardBinderBridge.this.isAvailable() == VendorErrCode.SUCCESS) {
                    LogUtil.debug("standard binder v1, bind service success.");
                    StandardBinderBridge.this.listener.onConnectSuccess(StandardBinderBridge.this);
                    StandardBinderCallback callback = new StandardBinderCallback(StandardBinderBridge.this);
                    if (serviceHolder.supportState == 0) {
                        StandardBinderService service = serviceHolder.service;
                        if (service != null) {
                            try {
                                service.registerCallback(callback);
                            } catch (RemoteException e) {
                                // ignored
                            }
                        }
                    }
                    String strategy = null;
                    if (serviceHolder.supportState == 0) {
                        StandardBinderService service = serviceHolder.service;
                        if (service != null) {
                            try {
                                strategy = service.getSupportStrategy();
                            } catch (RemoteException e) {
                                strategy = null;
                            }
                        }
                    }
                    // The strategy is null when the service is gone or getSupportStrategy throws;
                    // the listener receives it anyway.
                    StandardBinderBridge.this.listener.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, strategy);
                } else {
                    LogUtil.debug("standard binder v1, bind service failed.");
                }

                if (checkFinished.compareAndSet(false, true)) {
                    StandardBinderBridge.this.checkSuccessor();
                }
            }
        });

        // bind server timeout: 1s
        // Runs on the Timer's own thread, not on the binder thread or the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task discards the Timer so its thread can end.
                timer.cancel();
                LogUtil.debug("standard binder v1 bind timeout, is not available.");
                // If the bind callback arrives later, it still reports to the listener but no
                // longer advances the chain.
                if (checkFinished.compareAndSet(false, true)) {
                    checkSuccessor();
                }
            }
        }, 1000);
    }
}
