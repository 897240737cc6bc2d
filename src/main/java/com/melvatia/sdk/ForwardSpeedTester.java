/*
 * Holds two native sockets, one for forward probes to a speed-test server and one for edge probes,
 * and leaves the packet sending to subclasses through three abstract send methods. Each probe
 * draws the next value from its own sequence counter. Forward probes also pass through
 * contiguous-loss adjustment, and every probe result is checked so its socket can be rebuilt on a
 * network error code. close and rebuildFdIfBroken lock the instance: close hands each socket to
 * listener.getFlagValue before closing it, and a rebuilt socket is handed to
 * listener.getSlotStatus.
 */
package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 发包平测公共逻辑
 */
public abstract class ForwardSpeedTester implements ForwardProbe {

    /**
     * 发包 socket
     */
    private int forwardFd;
    /**
     * 平测服务器的 ip 地址
     */
    private int speedIp;
    /**
     * 平测服务器 udp 端口
     */
    private int forwardPort;
    /**
     * 发包序列号
     */
    private final AtomicInteger forwardSeq = new AtomicInteger(0x30d40);
    /**
     * 入口序列号
     */
    private final AtomicInteger edgeSeq = new AtomicInteger(0x493e0);
    /**
     * 发包序列号（带msg发包的测试）
     */
    private final AtomicInteger forwardStrSeq = new AtomicInteger(0);
    /**
     * 边缘入口 socket
     */
    private int edgeFd;

    /**
     * fd 关闭与重建时通知的回调
     */
    private final CloudSdk listener;

    /**
     * tester 是否已经释放
     */
    private volatile boolean closed;

    /**
     * 连续丢包达到该次数时，将 delay 调整为 -10
     */
    private final int maxContiguousLoss;
    /**
     * 当前连续丢包次数
     */
    private int lossCount = 0;

    /**
     * 发包入口的转发
     *
     * @param speedIp 服务器 ip
     * @param maxContiguousLoss 连续丢包达到该次数时调整 delay
     * @param listener fd 关闭与重建时通知的回调
     */
    public ForwardSpeedTester(String speedIp, int forwardPort, int maxContiguousLoss, CloudSdk listener) {
        // Forward probe methods treat a packed address of 0 as no target and return -1.
        this.speedIp = IpUtils.ipToInt(speedIp);
        this.forwardPort = forwardPort;
        // Both initial sockets come from getFd(300), while rebuilds use getV6Fd(300).
        this.forwardFd = MnaJniWrapper.getFd(300);
        this.edgeFd = MnaJniWrapper.getFd(300);
        this.maxContiguousLoss = maxContiguousLoss;
        this.listener = listener;
        this.closed = false;
    }

    @Override
    public void resetTarget(String serverIp, int forwardPort) {
        // Only the target changes; sockets, sequence counters and the loss count keep their state.
        this.speedIp = IpUtils.ipToInt(serverIp);
        this.forwardPort = forwardPort;
        // 更新日志，记录重新设置的服务器 IP 和端口
        Logger.info("ForwardSpeedTester, resetSpeedIp:" + serverIp + ", forwardPort:" + forwardPort);
    }

    @Override
    public void setTos(int tos) {
        // Only the forward socket's result is logged.
        int resultForward = MnaJniWrapper.setFdTos(forwardFd, tos);
        MnaJniWrapper.setFdTos(edgeFd, tos);
        // 记录日志，显示套接字描述符和设置的 TOS 值
        Logger.info("Forward Speed Tester, forwardFd:" + forwardFd + ", edgeFd:" + edgeFd + ", set tos: 0x" + Integer.toHexString(tos) + ", forwardRes:" + resultForward);
    }

    /**
     * 发包平测
     */
    @Override
    public int probeForward(int tos) {
        if (speedIp == 0) {
            return -1;
        }
        // The counter starts at 0x30d40, so the first forward probe sends 0x30d40 + 1.
        int delay = sendProbeWithSeq(forwardFd, speedIp, forwardPort, forwardSeq.incrementAndGet(), tos);
        final int result = adjustDelayForLoss(delay);
        rebuildFdIfBroken(result, true);
        return result;
    }

    /**
     * 根据 {@link #maxContiguousLoss} 调整丢包情况的 delay
     * @param delay
     */
    protected int adjustDelayForLoss(int delay) {
        // 999 counts as a lost probe. With maxContiguousLoss 3, three losses return 999, 999, then
        // -10, and the count restarts; any other delay resets it. A limit of 0 or less never
        // produces -10.
        if (delay == 999) {
            lossCount++;
            if (maxContiguousLoss > 0 && lossCount >= maxContiguousLoss) {
                lossCount = 0;
                delay = -10;
                // 记录日志，显示调整后的 delay 值
                Logger.info("Forward adjustDelayForContiguousLoss: " + maxContiguousLoss + ", then delay:-10");
            }
        } else {
            lossCount = 0;
        }
        return delay;
    }

    /**
     * 发包 socket 带 msg 的发包平测
     *
     * @param tos
     * @return
     */
    @Override
    public int probeForwardWithPayload(int tos, String msg) {
        if (speedIp == 0) {
            return -1;
        }
        // Payload probes use their own counter starting at 0, so the first one sends seq 1, apart
        // from plain forward probes.
        int delay = sendProbeWithPayload(forwardFd, speedIp, forwardPort, forwardStrSeq.incrementAndGet(), tos, msg);
        final int result = adjustDelayForLoss(delay);
        rebuildFdIfBroken(result, true);
        return result;
    }

    /**
     * 入口 socket 发包平测
     */
    @Override
    public int probeEdge(int tos) {
        // edgeFd becomes 0 after close, and then no edge probe is sent.
        if (edgeFd == 0) {
            return -1;
        }
        // Edge results skip loss adjustment, so 999 is returned unchanged.
        int baseDelay = sendProbe(edgeFd, edgeSeq.incrementAndGet(), tos);
        rebuildFdIfBroken(baseDelay, false);
        return baseDelay;
    }

    /**
     * 释放发包所用到的 socket 资源
     */
    @Override
    public void close() {
        // closed is set under the lock before the sockets are released, so a rebuild that enters
        // afterwards sees it and creates no socket.
        synchronized (this) {
            closed = true;
            if (listener != null) {
                listener.getFlagValue(forwardFd);
            }
            // 关闭 forwardFd 套接字，设置 forwardFd 为 0
            MnaJniWrapper.closeFd(forwardFd);
            forwardFd = 0;
            if (listener != null) {
                listener.getFlagValue(edgeFd);
            }
            // 关闭 edgeFd 套接字，设置 edgeFd 为 0
            MnaJniWrapper.closeFd(edgeFd);
            edgeFd = 0;
        }
    }

    /**
     * 判断错误码是否需要更新fd，如果需要，则重建fd
     * @param errCode
     * @param isFwdFd true 为发包 fd，false 为入口 fd
     */
    protected void rebuildFdIfBroken(int errCode, boolean isFwdFd) {
        // Shares the instance lock with close, so a rebuild cannot replace a socket while close is
        // releasing it.
        synchronized (this) {
            // 判断错误码是否表示 fd 失效
            if (!SdkUtils.isNetworkErrorCode(errCode)) {
                return;
            }
            // 记录日志，表示 fd 失效
            Logger.warn("ForwardSpeedTester checkIfRebuildReqFd fd broken, errCode:" + errCode);
            // tester 未释放时才重建
            if (!closed) {
                // 关闭旧的套接字
                MnaJniWrapper.closeFd(isFwdFd ? forwardFd : edgeFd);
                if (isFwdFd) {
                    forwardFd = 0;
                } else {
                    edgeFd = 0;
                }
                // 创建 V6 套接字并通知回调
                final int newFd = MnaJniWrapper.getV6Fd(300);
                if (listener != null) {
                    listener.getSlotStatus(newFd);
                }
                if (isFwdFd) {
                    forwardFd = newFd;
                } else {
                    edgeFd = newFd;
                }
            }
        }
    }

    /**
     * 发送带序列号的平测包，返回 delay
     */
    protected abstract int sendProbeWithSeq(int fd, int speedIp, int forwardPort, int seq, int tos);

    /**
     * 发送带 msg 的平测包，返回 delay
     *
     * @param tos
     * @return
     */
    protected abstract int sendProbeWithPayload(int fd, int speedIp, int quicPort, int seq, int tos, String msg);

    /**
     * 通过入口 socket 发送平测包，返回 delay
     */
    protected abstract int sendProbe(int fd, int seq, int tos);

}
