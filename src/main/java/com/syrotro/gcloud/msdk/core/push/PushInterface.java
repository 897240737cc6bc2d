package com.syrotro.gcloud.msdk.core.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * A push-channel plugin, built by MSDKPluginPush through its no-argument constructor.
 */
public interface PushInterface {
    void registerPush(String account, String seqid);

    void unregisterPush(String seqid);

    void setTag(String tag, String seqid);

    void deleteTag(String tag, String seqid);

    void addLocalNotification(MSDKLocalNotification localNotification, String seqid);

    void clearLocalNotifications(String seqid);

    void setAccount(String account, String seqid);

    void deleteAccount(String account, String seqid);
}
