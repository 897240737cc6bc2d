/*
 * Delivers one ping result on the notify executor. It builds an OnPingNotify message of tag,
 * delay, ip and detail joined by %% and logs it. When detail is non-null, it also passes the
 * result to the ping observer and to Unity. Nothing happens if the SDK is not initialized.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

class PingNotifyTask implements Runnable {
    final PingTask2 pingTask;
    final int delay;
    final String result;

    PingNotifyTask(PingTask2 task, int delay, String result) {
        this.pingTask = task;
        this.delay = delay;
        this.result = result;
    }

    @Override
    public void run() {
        if (AppContext.isInitialized()) {
            String message = "OnPingNotify:" + this.pingTask.tag + "%%" + this.delay + "%%" + this.pingTask.ip + "%%" + this.result;
            Logger.debug(message);
            if (this.result != null) {
                PingObserver observer = AppContext.getPingObserver();
                if (observer != null) {
                    observer.OnPingNotify(this.pingTask.tag, this.delay, this.pingTask.ip, this.result);
                }

                MnaJniWrapper.sendToUnity(message);
            }
        }
    }
}
