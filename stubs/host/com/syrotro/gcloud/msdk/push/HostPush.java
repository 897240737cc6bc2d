// Stand-in for a vendor push SDK plugin ("Host"): prints each call it receives.
package com.syrotro.gcloud.msdk.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.core.push.PushInterface;

import host.ProxyLine;

public class HostPush implements PushInterface {
    @Override
    public void registerPush(String account, String seqid) {
        ProxyLine.print("registerPush", account, seqid);
    }

    @Override
    public void unregisterPush(String seqid) {
        ProxyLine.print("unregisterPush", seqid);
    }

    @Override
    public void setTag(String tag, String seqid) {
        ProxyLine.print("setTag", tag, seqid);
    }

    @Override
    public void deleteTag(String tag, String seqid) {
        ProxyLine.print("deleteTag", tag, seqid);
    }

    @Override
    public void addLocalNotification(MSDKLocalNotification localNotification, String seqid) {
        ProxyLine.print("addLocalNotification", localNotification, seqid);
    }

    @Override
    public void clearLocalNotifications(String seqid) {
        ProxyLine.print("clearLocalNotifications", seqid);
    }

    @Override
    public void setAccount(String account, String seqid) {
        ProxyLine.print("setAccount", account, seqid);
    }

    @Override
    public void deleteAccount(String account, String seqid) {
        ProxyLine.print("deleteAccount", account, seqid);
    }
}
