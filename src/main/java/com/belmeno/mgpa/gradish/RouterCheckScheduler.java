package com.belmeno.mgpa.gradish;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorKey;

/**
 * Background thread for network events. 11 and 12 hand a frame interpolation or super resolution
 * request to a socket bridge (the reply reaches the request queues through onUpdatePhoneInfo). 4
 * (check router) and 8 (release router) are logged and kept as the last event: the router module
 * that acts on them is not in the program.
 */
public class RouterCheckScheduler extends HandlerThread {
    public static final int EVENT_CHECK_ROUTER = 4;
    public static final int EVENT_RELEASE_ROUTER = 8;
    public static final int EVENT_FRAME_INTERPOLATION = 11;
    public static final int EVENT_SUPER_RESOLUTION = 12;

    private static volatile RouterCheckScheduler sInstance;
    private final Handler handler;
    private volatile String lastEvent;

    private RouterCheckScheduler() {
        super("MGPA_RouterCheck");
        start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handle(msg.what, (String) msg.obj);
            }
        };
    }

    public static RouterCheckScheduler getInstance() {
        if (sInstance == null) {
            synchronized (RouterCheckScheduler.class) {
                if (sInstance == null) {
                    sInstance = new RouterCheckScheduler();
                }
            }
        }
        return sInstance;
    }

    public void sendEvent(int what, String param, long delayMs) {
        handler.sendMessageDelayed(handler.obtainMessage(what, param), delayMs);
    }

    /**
     * Like sendEvent, replacing a pending event of the same kind.
     */
    public void schedule(int what, String param, long delayMs) {
        handler.removeMessages(what);
        sendEvent(what, param, delayMs);
    }

    public String getLastEvent() {
        return lastEvent;
    }

    private void handle(int what, String param) {
        switch (what) {
            case EVENT_FRAME_INTERPOLATION:
                VendorBridgeManager.updateGameInfo(VendorKey.FrameInterpolation.getKey(), StringUtil.quoteJsonString(param));
                break;
            case EVENT_SUPER_RESOLUTION:
                VendorBridgeManager.updateGameInfo(VendorKey.SuperResolution.getKey(), StringUtil.quoteJsonString(param));
                break;
            default:
                LogUtil.debug("router event: %d, param: %s", what, param);
                lastEvent = what + ":" + param;
                break;
        }
    }
}
