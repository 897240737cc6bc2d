package com.syrotro.gcloud.msdk.core.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * A friend-channel plugin, built by MSDKPluginFriend through its (String) constructor.
 */
public interface IFriend {
    boolean isBackendSupported(int flag, int kind, String extInfo);

    void share(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef);

    void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqId, String extInfo);

    boolean needOpenid2Uid(int flag, MSDKFriendReqInfo reqInfo, String seqId);
}
