/*
 * Measures V6 delay with FPS/APM data through the native wrapper, building on BaseDelayTester's
 * server address, socket, sequence counters and delay helpers. The constructor derives a device
 * key and a session hash once per tester. Each measureDelay call picks the request type, sends
 * with fresh sequence numbers, and passes the result through the base class's adjustDelayForLoss
 * and rebuildFdIfBroken.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.melvatia.sdk.base.utils.DeviceUtils;

/**
 * 带 FPS/APM 信息的 V6 时延测试
 */
public class ForwardDelayTester extends BaseDelayTester {
    /**
     * 设备 devKey
     */
    private long deviceId;
    /**
     * 会话哈希：devKey 与创建时间拼接后的 hashCode
     */
    private int sessionHash;
    /**
     * 普通请求类型
     */
    private static int normalType = 12;
    /**
     * 开启 FPS 时的请求类型
     */
    private static int fpsType = 13;

    /**
     * @param maxContiguousLoss 连续丢包达到该次数时调整 delay
     * @param listener          fd 关闭与重建时通知的回调
     */
    public ForwardDelayTester(String speedIp, int forwardPort, int maxContiguousLoss, CloudSdk listener) {
        super(speedIp, forwardPort, maxContiguousLoss, listener);
        // Runs after the base constructor, so identity is fixed once per tester.
        initIdentity();
    }

    @Override
    public int measureDelay(int tos, String trace, boolean fpsEnabled) {
        byte[] addr = serverAddr;
        // Without a server address no probe is sent, and -1 returns before any sequence counter
        // moves.
        if (addr == null) {
            return -1;
        }
        int typeCode = fpsEnabled ? fpsType : normalType;

        int seq = requestSeq.incrementAndGet();

        // Only the low 32 bits of the devKey are sent.
        int rawDelay = MnaJniWrapper.getV6DelayWithFpsApm(fd, addr, serverPort, seq, typeCode, (int) deviceId,
                sessionHash, apmSeq.incrementAndGet(), trace, tos);

        int finalDelay = adjustDelayForLoss(rawDelay);

        rebuildFdIfBroken(finalDelay);
        return finalDelay;
    }

    /**
     * sessionHash is String.hashCode of the devKey digits followed by the current milliseconds, so
     * testers created in different milliseconds on one device normally get different hashes.
     */
    private void initIdentity() {
        // 获取设备 devKey
        deviceId = DeviceUtils.getDevKey(AppContext.getContext(), true);

        // 拼接设备 ID 和时间戳生成哈希值
        String combined = String.valueOf(deviceId) + System.currentTimeMillis();
        sessionHash = combined.hashCode();
    }
}
