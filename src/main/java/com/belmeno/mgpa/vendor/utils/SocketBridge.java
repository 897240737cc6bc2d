package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Bridge over the vendor's local socket (abstract name from ConfigUtil's game flags). JSON lines go
 * both ways; each key of a reply line is passed on to the listener.
 */
public class SocketBridge extends BaseVendorBridge {
    private volatile OutputStream out;

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SOCKET;
    }

    @Override
    public void checkVendorServer() {
        String name = ConfigUtil.getVivoGameFlags();
        try {
            if (!TextUtils.isEmpty(name)) {
                final LocalSocket socket = new LocalSocket();
                try {
                    socket.connect(new LocalSocketAddress(name, LocalSocketAddress.Namespace.ABSTRACT));
                } catch (Throwable t) {
                    socket.close();
                    throw t;
                }
                out = socket.getOutputStream();
                listener.onConnectSuccess(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readReplies(socket);
                    }
                }, "MGPA_VendorSocket").start();
                getSystemData(VendorKey.STRATEGY_SUPPORT, "");
            }
        } catch (Throwable e) {
            out = null;
            LogUtil.debug("%s connect failed: %s", getBridgeType().getName(), name);
        }
        checkSuccessor();
    }

    private void readReplies(LocalSocket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                JSONObject reply = new JSONObject(line);
                for (Iterator<String> it = reply.keys(); it.hasNext(); ) {
                    String key = it.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    if (vendorKey == VendorKey.UNKNOWN) {
                        listener.onUpdatePhoneInfo(key, reply.optString(key));
                    } else {
                        listener.onUpdatePhoneInfo(vendorKey, reply.optString(key));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("%s read failed.", getBridgeType().getName());
        }
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.debug("%s close failed.", getBridgeType().getName());
        }
        out = null;
        listener.onConnectionBroken(this);
    }

    /**
     * Sends {"key":"data"}; the reply arrives as a line, so this answers null.
     */
    @Override
    public String getSystemData(VendorKey key, String data) {
        try {
            updateGameInfo(new JSONObject().put(key.getKeyStr(), data).toString());
        } catch (Exception e) {
            LogUtil.debug("build request failed.");
        }
        return null;
    }

    @Override
    public void updateGameInfo(String jsonData) {
        OutputStream o = out;
        if (o != null && jsonData != null && jsonData.length() > 2) {
            try {
                synchronized (this) {
                    o.write((jsonData + "\n").getBytes(StandardCharsets.UTF_8));
                    o.flush();
                }
            } catch (Exception e) {
                LogUtil.debug("%s write failed.", getBridgeType().getName());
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
