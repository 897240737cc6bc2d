/*
 * Sends touch frame timing reports as JSON over one shared static session, and every session
 * change and send runs as a task on AppExecutor. start records the port and queues creating the
 * session, reading the device id and resetting lastDelay. upload queues a send only while port is
 * nonzero, and release queues closing the session and zeroing the port. Each report carries the
 * delay returned by the previous send, so the first report after start carries -10000.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.DeviceUtils;

import org.json.JSONObject;

public class RealTimeTouchUpload {
    private static TouchUploadSession session;
    private static String deviceId = "";
    private static int lastDelay = -10000;
    private static volatile int port;

    public static void release() {
        // Checked on the caller thread; when port is already 0 nothing is queued.
        if (port == 0) {
            Logger.log("RealTimeTouchUpload release failed for port 0");
        } else {
            AppExecutor.execute(new Runnable() {
                public void run() {
                    if (session != null) {
                        session.close();
                        session = null;
                        port = 0;
                        Logger.log("RealTimeTouchUpload release");
                    }
                }
            });
        }
    }

    public static void start(final String ip, final int port) {
        // Set on the caller thread before queueing so an upload() issued right after start()
        // passes its port check without waiting for the task.
        RealTimeTouchUpload.port = port;
        AppExecutor.execute(new Runnable() {
            public void run() {
                // A release queued before this task may have zeroed the port; restore it.
                RealTimeTouchUpload.port = port;
                // A second start() while a session exists only updates port; the open session and
                // its ip stay as they were.
                if (session == null) {
                    session = new TouchUploadSession(MnaJniWrapper.getFd(300), ip, port);
                    lastDelay = -10000;
                    deviceId = String.valueOf(DeviceUtils.getDeviceId(AppContext.getContext(), true));
                    Logger.log("RealTimeTouchUpload init with ip:" + ip + ", port:" + port);
                }
            }
        });
    }

    public static void upload(final String firstFrameId, final String frameTimes) {
        if (port == 0) {
            Logger.log("RealTimeTouchUpload upload failed for port 0");
        } else {
            AppExecutor.execute(new Runnable() {
                public void run() {
                    if (session != null) {
                        // Any exception from building the JSON or sending is swallowed, so a
                        // failed report is lost and lastDelay keeps its old value.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("lastdelay", lastDelay).put("stime", String.valueOf(System.currentTimeMillis())).put("appid", GlobalState2.pingAddr).put("pvpid", GlobalState2.localIp).put("devid", deviceId).put("FirstFrameID", String.valueOf(firstFrameId)).put("FrameTimes", String.valueOf(frameTimes)).put("openid", GlobalState2.connInfo);
                            String payload = json.toString();
                            int delay = session.sendPacket(500, payload);
                            // Becomes the lastdelay field of the next report.
                            lastDelay = delay;
                            Logger.log("RealTimeTouchUpload upload delay:" + delay + ", len:" + payload.length() + ", json:" + payload);
                        } catch (Exception unused) {
                        }
                    }
                }
            });
        }
    }
}
