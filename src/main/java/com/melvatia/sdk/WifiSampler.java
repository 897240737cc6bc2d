/*
 * Judges Wi-Fi quality from repeated gateway ping delays and the Wi-Fi level, returning a
 * SampleResult with the raw delays and a status text.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.melvatia.sdk.base.utils.PingUtil;
import com.melvatia.sdk.base.utils.WifiUtil;

public class WifiSampler {

    /**
     * The defaults mean a normal, unflagged result, and they are returned whenever the checks stop
     * early.
     */
    public static class SampleResult {
        public String wifiId = "";
        public int resultCode = 0;
        public String statusText = "通畅";
        public String signalList = "";
        public int networkType = 0;
    }

    /**
     * 根据网关 Ping 延时和 Wi-Fi 等级判定网络质量。
     *
     * @param c             Context。
     * @param wifiId        网络标识。
     * @param count         采样次数。
     * @param delay         延时阈值，超过此值计为异常样本。
     * @param lowSignalRatio 异常样本比例阈值。
     * @param msgTypes      以 "#" 分隔的状态文本列表，至少 3 项。
     * @return SampleResult 包含异常判定、状态文本和采样数据。
     */
    public static SampleResult sampleWifi(Context c, String wifiId, int count, int delay, double lowSignalRatio, String msgTypes) {
        SampleResult r = new SampleResult();

        try {
            r.wifiId = wifiId;
            StringBuilder sb = new StringBuilder();

            // 1. 获取网关 IP 并进行 Ping 采样
            String ip = WifiUtil.getGatewayIp(c);
            int badCount = 0;
            // Each delay is appended with commas only between entries, so count 3 gives "12,40,9".
            // With a threshold of 30, that sample yields one bad count.
            for (int i = 0; i < count; i++) {
                int pingTime = PingUtil.pingDelay(ip, 1);
                if (pingTime > delay) badCount++;
                sb.append(pingTime);
                if (i < count - 1) sb.append(',');
            }

            // 2. 以逗号分隔的延时数据
            if (sb.length() > 0) r.signalList = sb.toString();

            // 3. 获取 Wi-Fi 等级
            int wifiLevel = WifiUtil.getWifiLevel(c);

            // 4. 计算异常样本比例
            double badRatio = (count > 0) ? (double) badCount / count : 0.0;
            // The first three "#"-separated entries map to levels 1–2, 3 and 4. Fewer than three
            // leaves the defaults in place.
            String[] types = msgTypes.split("#");

            // 状态文本配置非法或等级无效，直接返回默认值
            if (types == null || types.length < 3) return r;
            // A level of zero or below is treated as unknown, so only signalList is filled.
            if (wifiLevel <= 0) return r;

            r.networkType = wifiLevel;

            // 5. 等级 1~2：直接判定为异常
            if (wifiLevel > 0 && wifiLevel <= 2) {
                r.statusText = types[0];
                r.resultCode = 1;
                return r;
            }

            // 6. 等级 3：异常比例超过阈值才判定为异常
            if (wifiLevel == 3 && badRatio > lowSignalRatio) {
                r.statusText = types[1];
                r.resultCode = 1;
                return r;
            }

            // 7. 等级 4：异常比例超过阈值才判定为异常
            if (wifiLevel == 4 && badRatio > lowSignalRatio) {
                // Levels above 4 match no branch and keep the default status.
                r.statusText = types[2];
                r.resultCode = 1;
            }

        } catch (Exception e) {
            // 发生异常时返回已采集的结果
        }
        return r;
    }
}
