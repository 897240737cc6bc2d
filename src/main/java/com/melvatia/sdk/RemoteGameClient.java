/*
 * Lazily created singleton that sends game-status requests as JSON through MnaJniWrapper and keeps
 * one native fd for them. request routes each message subtype through dispatchRequest, which
 * updates shared user-id and game-id state per subtype, and then through doGameStatusRequest.
 * recordResult then folds the outcome into per-type bitmasks in StatsRecord. The server IP is
 * re-resolved when it is invalid or after requestRefresh. The fd is reopened when the native call
 * reports -1 or -3.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.jni.entity.CloudRet;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteGameClient {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed client.
     */
    private static volatile RemoteGameClient instance = null;
    private int fd = 0;
    private String vpnIp = "";
    private String serverIp = "";
    private int port = 0;
    private String gameId = "";
    private List<String> userIds = null;
    private int recvTimeout = 0;
    /**
     * Kept equal to 10 + recvTimeout / 2 by updateRecvTimeout and passed to getFd whenever the fd
     * is opened.
     */
    private int fdCount = 10;
    private String innerId = "";
    private final StatsRecord stats = new StatsRecord();
    /**
     * Set by requestRefresh and consumed by the next dispatchRequest, which re-resolves the server
     * IP and clears the flag.
     */
    private boolean refreshPending = false;

    /**
     * updateRecvTimeout runs before getFd so the first fd is opened with the configured fdCount
     * rather than the field default of 10.
     */
    public RemoteGameClient() {
        updateRecvTimeout();
        refreshNip();
        serverIp = IpUtils.resolveServerIp("");
        port = 17005;
        fd = MnaJniWrapper.getFd(fdCount);
        innerId = DeviceUtils.getInnerId(AppContext.getContext(), Config.getIdConfig());
    }

    static RemoteGameClient getInstance() {
        if (null == instance) {//本地判空
            synchronized (RemoteGameClient.class) {//同步锁
                if (null == instance)//再次判空，防止多线程
                {
                    instance = new RemoteGameClient();
                }
            }
        }
        return instance;
    }

    public int getLastResult() {
        try {
            return stats.lastError;
        } catch (Throwable e) {
            return 0;
        }
    }

    public String getStatsInfo() {
        try {
            return stats.toInfoString();
        } catch (Throwable e) {
            return "";
        }
    }

    public void requestRefresh() {
        this.refreshPending = true;
    }

    /**
     * With the proxy enabled and local, returns the loopback address. With the proxy enabled but
     * not local, returns an empty string. Otherwise returns the tun IP cached by refreshNip.
     */
    private String getVpnIp() {
        if (NetworkState.getInstance().isProxyEnabled()) {
            if (NetworkState.getInstance().isLocalProxy()) {
                return "127.0.0.1";
            }
        } else {
            return vpnIp;
        }
        return "";
    }

    public void refreshNip() {
        vpnIp = NetworkUtils2.getInterfaceInfo(AppContext.getContext()).tunIp;
        Logger.debug("RemoteGame update nip to:" + vpnIp);
    }

    /**
     * Keeps the previous server IP when the new resolution is not a valid IP.
     */
    private void refreshServerIp() {
        String oldServerIp = serverIp;
        String newServerIp = IpUtils.resolveServerIp("");
        if (IpUtils.isValidIp(newServerIp)) {
            serverIp = newServerIp;
        }
        Logger.debug("RemoteGame update serverIp finished, serverIp:[" + oldServerIp + "] -> [" + serverIp + "]");
    }

    /**
     * A non-positive configured timeout falls back to 100. fdCount changes only when the timeout
     * changes, for example 100 gives 10 + 50 = 60. The open fd is not reopened here; the new count
     * only takes effect the next time checkIfRebuildReqFd rebuilds it.
     */
    private void updateRecvTimeout() {
        int validTimeout = Config.getRecvTimeout();
        if (validTimeout <= 0) {
            validTimeout = 100;
        }
        if (validTimeout != recvTimeout) {
            recvTimeout = validTimeout;
            fdCount = 10 + recvTimeout / 2;
        }
    }

    public void setAssistFilterConfig(String config) {
        MnaJniWrapper.setGameAssistFilterConfig(config);
        Logger.debug("RemoteGame update assistFilterConfig finished");
    }

    public String getServerAddress() {
        try {
            return serverIp + ":" + port;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Returns the errno from the request unchanged after recording it in the stats.
     */
    public int request(int msgSubType, String msg, String tag) {
        int errno = dispatchRequest(msgSubType, msg, tag);
        recordResult(msgSubType, errno);
        return errno;
    }

    /**
     * 101 re-resolves the server, takes the game id from GlobalState2 and blanks msg. 208/209
     * parse msg into a new stored user list. 102 and 210 clear the stored user list and game id,
     * but only after sending. Subtypes not listed send with a null list, so the request carries
     * only the caller's own id.
     */
    private int dispatchRequest(int msgSubType, String msg, String tag) {
        boolean clearState = false;
        List<String> useridList = null;
        switch (msgSubType) {
            case 101:
                useridList = userIds;
                serverIp = IpUtils.resolveServerIp("");
                gameId = GlobalState2.localIp;
                msg = "";
                break;
            case 102:
                clearState = true;
                msg = "";
                break;
            case 104:
                useridList = userIds;
                break;
            case 105:
                refreshNip();
                break;
            case 202:
                useridList = userIds;
                break;
            case 204:
                useridList = userIds;
                break;
            case 206:
                useridList = userIds;
                break;
            case 208:
            case 209:
                useridList = getUseridList(msg);
                userIds = useridList;
                break;
            case 210:
                clearState = true;
                break;
            case 223:
                useridList = userIds;
                gameId = GlobalState2.localIp;
                break;
            default:
                break;
        }
        // Re-resolves here too, so even subtypes that do not touch serverIp get a usable address
        // before the request.
        if (!IpUtils.isValidIp(serverIp) || this.refreshPending) {
            refreshServerIp();
            this.refreshPending = false;
        }
        int errno = doGameStatusRequest(GlobalState2.detailInfo, gameId, useridList, tag, msgSubType, msg);
        // Cleared after the request so the request that ends a session still carries the game id
        // it is ending.
        if (clearState) {
            userIds = null;
            gameId = "";
        }
        return errno;
    }

    /**
     * Subtypes below 100 are not tracked. 208/209 start a fresh record. A result of -400 means the
     * native filter blocked the type, so it counts as requested but not allowed. Example: 223
     * returning 0 sets bit 23 of all three high masks. 105 returning -400 sets only bit 5 of
     * requestedLow. lastError keeps only real failures.
     */
    private void recordResult(int msgSubType, int errno) {
        if (msgSubType < 100) {
            return;
        }
        try {
            if (msgSubType == 208 || msgSubType == 209) {
                stats.reset();
            }
            // One bit per request type; types below 200 and from 200 on use separate masks
            int index = msgSubType % 100;
            // Caps the shift within a long's 64 bits. Java masks long shift counts to 6 bits, so
            // without the cap remainder 70 would land on bit 6 and alias another type. With the
            // cap, remainders 63 to 99 all share bit 63.
            if (index > 63) {
                index = 63;
            }
            if (msgSubType < 200) {
                StatsRecord statsRecord = stats;
                statsRecord.requestedLow |= (1L << index);
                if (errno != -400) {
                    statsRecord.allowedLow |= (1L << index);
                }
                if (errno == 0) {
                    statsRecord.succeededLow |= (1L << index);
                }
            } else {
                StatsRecord statsRecord = stats;
                statsRecord.requestedHigh |= (1L << index);
                if (errno != -400) {
                    statsRecord.allowedHigh |= (1L << index);
                }
                if (errno == 0) {
                    statsRecord.succeededHigh |= (1L << index);
                }
            }
            if (errno != 0 && errno != -400) {
                stats.lastError = errno;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * "a:1|b:2" yields [a, b]. An empty msg yields a list with one empty string. An item of only
     * ":" splits to nothing and is skipped. A null msg throws, which is logged, and the list comes
     * back empty.
     */
    private List<String> getUseridList(String msg) {
        List<String> useridList = new ArrayList<>();
        try {
            for (String item : msg.split("\\|")) {
                String[] pair = item.split(":");
                if (pair.length >= 1) {
                    useridList.add(pair[0]);
                }
            }
        } catch (Exception e) {
            Logger.debug("requestGameStatus getUseridList exception:" + e);
        }
        return useridList;
    }

    /**
     * uid receives GlobalState2.detailInfo and pvpid receives the current game id. A nonzero
     * native filter result returns -400 without any network call. An empty or null user list is
     * replaced by uid itself. A null native result or any exception returns -4.
     */
    private int doGameStatusRequest(String uid, String pvpid, List<String> useridList, String ext, int msgSubType, String msg) {
        try {
            int switchMode = MnaJniWrapper.checkTypeAndMsgValid(msgSubType, Config.getOneAssistMask(), Config.getTwoPlusAssistMask(), msg);
            boolean isFilter = switchMode != 0;
            if (isFilter) {
                Logger.debug("requestGameStatus GamePlayer failed for switch, oneAssistHex: " + Long.toHexString(Config.getOneAssistMask()).toUpperCase() + ", twoPlusAssistHex: " + Long.toHexString(Config.getTwoPlusAssistMask()).toUpperCase() + ", clientType:" + msgSubType + ", msg:" + msg);
                return -400;
            }
            // Re-read before every send so the timeout passed below and any later fd rebuild
            // follow current config.
            updateRecvTimeout();
            JSONObject json = new JSONObject();
            json.put("userid", uid);
            json.put("inoID", innerId);
            json.put("vpnip", getVpnIp());
            json.put("pvpid", pvpid);
            JSONArray jsonArray = new JSONArray();
            if (useridList == null || useridList.isEmpty()) {
                jsonArray.put(uid);
            } else {
                for (String userid : useridList) {
                    jsonArray.put(userid);
                }
            }
            json.put("useridList", jsonArray);
            json.put("tag", ext);
            json.put("clientType", String.valueOf(msgSubType));
            json.put("content", msg);
            String req = json.toString();
            CloudRet ret = MnaJniWrapper.requestGameStatus(fd, serverIp, port, GlobalState2.appIdAsInt(), (int) DeviceUtils.getVersionCode(AppContext.getContext(), true), 1002, req, recvTimeout);
            Logger.debug("requestGameStatus GamePlayer recvTimeout:" + recvTimeout + "\n, req: " + req + "\n, rsp: " + ret);
            if (ret != null) {
                checkIfRebuildReqFd(ret.errno);
                return ret.errno;
            }
        } catch (Exception e) {
            Logger.error("requestGameStatus GamePlayer exception:" + e);
        }
        return -4;
    }

    /**
     * Only -1 and -3 trigger a rebuild. The old fd is closed before a new one is opened with the
     * current fdCount.
     */
    private void checkIfRebuildReqFd(int errCode) {
        if (errCode == -1 || errCode == -3) {
            Logger.warn("requestGameStatus checkIfRebuildReqFd fd broken, errCode:" + errCode);
            MnaJniWrapper.closeFd(fd);
            fd = MnaJniWrapper.getFd(fdCount);
        }
    }

}
