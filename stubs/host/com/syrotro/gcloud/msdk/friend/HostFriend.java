// Stand-in for a vendor friend-channel SDK plugin ("Host"): prints each call it receives; its checks answer false.
package com.syrotro.gcloud.msdk.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.core.friend.IFriend;

import host.ProxyLine;

public class HostFriend implements IFriend {
    public HostFriend(String extInfo) {
        ProxyLine.print("HostFriend", extInfo);
    }

    @Override
    public boolean isBackendSupported(int flag, int kind, String extInfo) {
        ProxyLine.print("isBackendSupported", flag, kind, extInfo);
        return false;
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef) {
        ProxyLine.print("share", reqInfo, seqId, notifyRef);
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef) {
        ProxyLine.print("sendMessage", reqInfo, seqId, notifyRef);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqId, int notifyRef) {
        ProxyLine.print("addFriend", reqInfo, seqId, notifyRef);
    }

    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqId, String extInfo) {
        ProxyLine.print("queryFriends", subChannel, page, count, isInGame, seqId, extInfo);
    }

    @Override
    public boolean needOpenid2Uid(int flag, MSDKFriendReqInfo reqInfo, String seqId) {
        ProxyLine.print("needOpenid2Uid", flag, reqInfo, seqId);
        return false;
    }
}
