/*
 * Runs the system ping command in a child process, either to measure round-trip delay or to walk
 * the hops toward a host by sending single pings with a rising TTL. ping and pingDelay go through
 * doPing, which builds the command, reads its output line by line and fills a PingResult. That
 * result's avgDelay is either the average from the summary line, rounded up, or a negative status
 * code. The hop finders choose a target with chooseIp, then findTraceTargetHop calls traceHop for
 * TTL 1, 2, and so on, classifying each address with IpUtils until the TraceStrategy's condition
 * is met. pingEdge pings one or two resolved hop addresses and keeps the better delay.
 */
package com.melvatia.sdk.base.utils;

import android.text.TextUtils;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.DeviceInfo2;
import com.melvatia.sdk.IpUtils;
import com.melvatia.sdk.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ping工具类
 */

public final class PingUtil {
    /**
     * The constructor records the inputs, and finish must run last to set totalUseTime and
     * avgDelay. results, targetCmd and screenOutput keep their empty defaults when doPing returns
     * early or throws before the output is read.
     */
    public static class PingResult {
        /**
         * Positive values are milliseconds rounded up. Negative values are codes set in doPing: -1
         * for a nonzero exit other than 1, -2 for exit 1, -3 for an unusable host, -4 for an
         * exception, -5 on an emulator, and -1000 when no summary line was parsed and the exit
         * value is 0.
         */
        public int avgDelay = -1000;
        public String host = "";
        public int count = 0;
        public int intervalMillis = -1;
        public int timeoutMillis = -1;
        public List<Integer> results = Collections.emptyList();
        public long totalUseTime = -100;
        public String targetCmd = "";
        public String screenOutput = "";
        public long startTimeMillis;

        private PingResult(long startTimeMillis, String host, int count,
                           int intervalMillis, int timeoutMillis) {
            this.startTimeMillis = startTimeMillis;
            this.host = host;
            this.count = count;
            this.intervalMillis = intervalMillis;
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * Elapsed time is measured from the construction timestamp, so it includes starting the
         * process and waiting for it to exit.
         */
        private PingResult finish(int avgDelay) {
            totalUseTime = System.currentTimeMillis() - startTimeMillis;
            this.avgDelay = avgDelay;
            return this;
        }

        /**
         * Per-reply delays are joined with underscores, e.g. [13, 9, 1000] gives "13_9_1000".
         */
        public String joinResults() {
            return TextUtils.join("_", results);
        }


        @Override
        public String toString() {
            return "PingResult{" +
                    "avgDelay=" + avgDelay +
                    ", host='" + host + '\'' +
                    ", count=" + count +
                    ", intervalMills=" + intervalMillis +
                    ", pkgTimeoutMills=" + timeoutMillis +
                    ", results=" + Arrays.toString(results.toArray(new Integer[0])) +
                    ", totalUseTime=" + totalUseTime +
                    ", targetCmd='" + targetCmd + '\'' +
                    ", screenOutput='" + screenOutput + '\'' +
                    '}';
        }
    }

    /**
     * The full result is logged at info level, including up to about 4096 characters of ping
     * output.
     */
    public static PingResult ping(String host, int count, int intervalMillis,
                                  int pkgTimeoutMills) {
        PingResult r = doPing(host, count, intervalMillis, pkgTimeoutMills);
        Logger.info(r.toString());
        return r;
    }

    /**
     * These are the same minimums doPing clamps to, so they are the smallest interval and reply
     * timeout it accepts.
     */
    public static int pingDelay(String host, int count) {
        return ping(host, count, 200, 1000).avgDelay;
    }

    /**
     * vpnHost is used only when IpUtils.isValidIp accepts it and NetworkUtils2.isVpnActive returns
     * false for the "CHECK_ALL_VPN_IP" check; otherwise defHost is returned unchecked.
     */
    public static String chooseIp(String vpnHost, String defHost) {
        String host = defHost;
        if (IpUtils.isValidIp(vpnHost) &&
                !NetworkUtils2.isVpnActive(AppContext.getContext(), "CHECK_ALL_VPN_IP")) {
            host = vpnHost;
        }
        return host;
    }

    /**
     * Picks the host with chooseIp and returns the first LAN hop that is not counted as inner LAN.
     */
    public static String findOuterWlanFirstHop(String vpnHost, String defHost) {
        String host = chooseIp(vpnHost, defHost);
        return findTraceTargetHop(host, TraceStrategy.OUTER_WLAN_FIRST);
    }

    /**
     * Returns the last non-inner LAN hop seen before the destination answers; if it never answers,
     * the walk falls back to the last LAN hop of any kind.
     */
    public static String findOuterWlanLast2Hop(String vpnHost, String defHost) {
        String host = chooseIp(vpnHost, defHost);
        return findTraceTargetHop(host, TraceStrategy.OUTER_WLAN_LAST_2);
    }

    /**
     * Codes are chosen in order: bad host, then emulator, then the process outcome. The finally
     * block returns r.finish(ret) on every path, so a throwable inside the try never leaves this
     * method and shows up only as -4.
     */
    private static PingResult doPing(String host, int count,
                                     int intervalMillis, int pkgTimeoutMills) {
        long now = System.currentTimeMillis();
        PingResult r = new PingResult(now, host, count,
                intervalMillis, pkgTimeoutMills);
        int ret = -1000;
        if (TextUtils.isEmpty(host) ||
                "0.0.0.0".equals(host) ||
                "255.255.255.255".equals(host)) {
            ret = -3;
            return r.finish(ret);
        }


        if (DeviceUtils.isEmulator()) {
            Logger.debug("Emulator not support ping");
            ret = -5;
            return r.finish(ret);
        }
        Process p = null;
        BufferedReader reader = null;
        try {
            // The interval is clamped to at least 200 ms and written in seconds with three
            // decimals, e.g. 50 gives "0.200".
            float interval = Math.max(intervalMillis, 200) / 1000f;
            // intervalMillis is reused to hold the reply timeout, clamped to at least 1000 ms
            // (2500 gives "2.500"). This value is what gets recorded below for a reply line that
            // has no time field.
            intervalMillis = Math.max(pkgTimeoutMills, 1000);
            float wTimeout = intervalMillis / 1000f;
            // The text is formatted with DeviceInfo2.locale, so the decimal separator follows that
            // locale.
            String intervalSec = String.format(DeviceInfo2.locale, "%.3f", interval);
            String wTimeoutSec = String.format(DeviceInfo2.locale, "%.3f", wTimeout);
            String[] cmd = {
                    "ping", "-c", String.valueOf(count), "-W", wTimeoutSec, "-i", intervalSec, host
            };
            // The argument array is passed without a shell, so host reaches ping as a single
            // argument.
            p = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
            String line;
            String lastLine = null;
            StringBuilder builder = new StringBuilder();
            List<Integer> results = new ArrayList<>();
            System.currentTimeMillis();
            while ((line = reader.readLine()) != null) {
                // Output is copied only while the text is under 4096 characters. The line that
                // crosses the limit is still appended whole, so the text can exceed the limit by
                // one line.
                if (builder.length() < 4096) {
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(line);
                }
                try {
                    // Each line containing icmp_seq= normally adds one entry: its time rounded up
                    // (time=12.3 ms gives 13), or the clamped timeout if no time value is found. A
                    // parse failure logs and adds nothing for that line.
                    if (line.contains("icmp_seq=")) {
                        Matcher matcher = TIME_PATTERN.matcher(line);
                        if (matcher.find()) {
                            results.add((int) Math.ceil(Double.parseDouble(matcher.group())));
                        } else {
                            results.add(intervalMillis);
                        }
                    }
                } catch (Exception e) {
                    Logger.error("ping, ping get every time exception:" + e);
                }
                lastLine = line;
            }
            r.results = results;
            r.targetCmd = TextUtils.join(" ", cmd);
            r.screenOutput = builder.toString();
            // Only the last line is parsed. From "rtt min/avg/max/mdev = 10.1/12.4/15.0/2.0 ms",
            // the text between '=' and "ms" is cut at its first two slashes, giving "12.4" and ret
            // 13. A malformed line throws and ends as -4.
            if (lastLine != null && lastLine.contains("rtt")) {
                String rtt = lastLine.substring(lastLine.indexOf('=') + 1, lastLine.indexOf("ms")).trim();
                int firstIndex = rtt.indexOf('/') + 1;
                int secondIndex = rtt.indexOf('/', firstIndex);
                rtt = rtt.substring(firstIndex, secondIndex).trim();
                ret = (int) Math.ceil(Double.parseDouble(rtt));
            } else {
                ret = -1000;
            }
            // waitFor runs only after stdout has reached end of stream. The exit value refines the
            // result only when no average was parsed, and exit 0 keeps -1000.
            int exitValue = p.waitFor();
            if (ret == -1000) {
                if (exitValue == 1) {
                    ret = -2; //ping失败
                    Logger.debug("ping, ping IP failed.");
                } else if (exitValue != 0) {
                    Logger.debug("ping, ping IP not support, exitValue:" + exitValue);
                    ret = -1; //不支持ping
                }
            }
        } catch (Throwable t) {
            // Any throwable, including a failed summary parse or an interrupted wait, yields -4.
            ret = -4; //ping异常
            Logger.debug("ping, ping IP parse exception:" + t);
        } finally {
            if (p != null) {
                try {
                    p.destroy();
                } catch (Throwable ig) {
                    //ignore
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                    //ignore
                }
            }
            // Returning from finally discards any pending throwable and makes finish run even
            // after an exception.
            return r.finish(ret);
        }
    }

    /**
     * Selects which hop findTraceTargetHop returns; its comments trace the cases.
     */
    enum TraceStrategy {
        INNER_LAN_FIRST,
        INNER_LAN_FIRST_2,
        INNER_LAN_LAST,
        OUTER_WLAN_FIRST,
        OUTER_WLAN_LAST_2
    }

    private final static Pattern FROM_IP_PATTERN = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    /**
     * Matches the text between a lowercase "from " and ": icmp_seq=1 ttl=", which is the source of
     * a reply. traceHop sends one packet, so only sequence 1 is expected.
     */
    private final static Pattern FROM_HOST_PATTERN = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
    /**
     * After the replace, the pattern is (?<=time=).*?(?=ms), the shortest text between time= and
     * ms. For example "time=12.3 ms" gives "12.3 ", which Double.parseDouble accepts because it
     * trims whitespace.
     */
    private final static Pattern TIME_PATTERN =
            Pattern.compile("(?<=time=).*?(?>=ms)".replace(">", ""));


    /**
     * The constructor ignores both arguments, so each new hop starts with ip "" and reached false
     * until traceHop fills them. EMPTY is a shared sentinel that callers compare by identity to
     * mean the probe could not run.
     */
    public static class TraceHop {
        public static final TraceHop EMPTY = new TraceHop("", 0);
        public String ip = "";
        public boolean reached = false;

        public TraceHop(String ip, int ttl) {
        }
    }

    /**
     * Sends one ping with a one-second deadline and the given TTL, joining the output lines with
     * no separator. Exit values 0, 1 and 2 are parsed; any other gives EMPTY. An unusable host
     * returns a blank hop rather than EMPTY, so the caller keeps probing.
     */
    private static TraceHop traceHop(String host, int ttl) {
        TraceHop traceHop = new TraceHop(host, ttl);
        if (TextUtils.isEmpty(host) ||
                "0.0.0.0".equals(host) ||
                "255.255.255.255".equals(host)) {
            return traceHop;
        }
        if (DeviceUtils.isEmulator()) {
            Logger.debug("Emulator not support ping trace");
            return TraceHop.EMPTY;
        }

        StringBuilder builder = new StringBuilder();

        String[] cmds = {
                "ping", "-w", "1", "-c", "1", "-t", String.valueOf(ttl), host
        };

        Process process = null;
        BufferedReader buf = null;
        try {
            process = Runtime.getRuntime().exec(cmds);

            buf = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "UTF-8"));

            String str;
            while (((str = buf.readLine()) != null)) {
                builder.append(str);
            }

            buf.close();

            int status = process.waitFor();

            if (status == 0 || status == 1 || status == 2) {
                String result = builder.toString();

                // A router's report is checked first: its address becomes the hop and reached
                // stays false.
                Matcher matcher = FROM_IP_PATTERN.matcher(result);
                if (matcher.find()) {
                    traceHop.ip = matcher.group();
                    traceHop.reached = false;
                    return traceHop;
                }

                // Otherwise a reply from the target sets reached and takes the reply's source
                // text. If neither pattern matches, for example when the single packet got no
                // answer, the hop stays blank with reached false.
                matcher = FROM_HOST_PATTERN.matcher(result);
                traceHop.reached = matcher.find();
                if (traceHop.reached) {
                    traceHop.ip = matcher.group();
                }
                return traceHop;
            }
            return TraceHop.EMPTY;
        } catch (Throwable e) {
            //ignore
        } finally {
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable ig) {
                    //ignore
                }
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (Throwable ig) {
                    //ignore
                }
            }
        }
        // After an exception, the partly filled hop is returned rather than EMPTY, so the walk
        // continues.
        return traceHop;
    }

    /**
     * Probes TTL 1 to 30 through traceHop. The walk stops on EMPTY or null, on an exception, when
     * the destination is reached, or after three hops that IpUtils.isLanIp rejects before any hop
     * it accepts. The fallback result is ip, the last LAN hop seen, or "" if there was none.
     */
    private static String findTraceTargetHop(String host, TraceStrategy traceStrategy) {
        int maxHop = 30;
        int maxStar = 3;
        int curHop = 1;
        int outLanCount = 0;
        int inLanCount = 0;

        boolean lanFirstPass = false;
        int starHopCount = 0;
        String ip = "";
        String pre1Ip = "";
        while (curHop <= maxHop && starHopCount < maxStar) {
            try {
                TraceHop traceHop = traceHop(host, curHop);
                if (traceHop == null || traceHop == TraceHop.EMPTY) {
                    Logger.debug("getTraceTargetHopIp failed, trace not support, dst host:" + host +
                            ", curHop:" + curHop);
                    break;
                }
                String curIp = traceHop.ip;
                boolean isLanIp = IpUtils.isLanIp(curIp);
                if (isLanIp) {
                    // Inner-LAN hops count toward inLanCount only until the first other LAN hop.
                    // After that, every LAN hop counts toward outLanCount.
                    if (IpUtils.isInnerLanIp(curIp) && outLanCount <= 0) {
                        inLanCount += 1;
                    } else {
                        outLanCount += 1;
                    }
                    lanFirstPass = true;
                } else if (!lanFirstPass) {
                    // Non-LAN hops count toward the stop limit only before the first LAN hop. Once
                    // one is seen, later non-LAN hops never end the walk.
                    starHopCount += 1;
                }

                // This check runs before ip and pre1Ip are updated, so they still hold earlier
                // hops. Example: hop 1 is inner LAN and hop 2 is another LAN hop. At hop 2
                // outLanCount becomes 1, so OUTER_WLAN_FIRST returns hop 2 and INNER_LAN_LAST
                // returns ip, which is hop 1.
                if (traceStrategy == TraceStrategy.INNER_LAN_FIRST) {
                    if (inLanCount == 1) {
                        Logger.info("getTraceTargetHopIp [FINAL][IN_1] host:" + host +
                                ", ip:" + curIp + ", curHop:" + curHop);
                        return curIp;
                    }
                } else if (traceStrategy == TraceStrategy.INNER_LAN_FIRST_2) {
                    if (inLanCount == 2) {
                        Logger.info("getTraceTargetHopIp [FINAL][IN_2] host:" + host +
                                ", ip:" + curIp + ", curHop:" + curHop);
                        return curIp;
                    }
                } else if (traceStrategy == TraceStrategy.INNER_LAN_LAST) {
                    if (outLanCount == 1) {
                        Logger.info("getTraceTargetHopIp [FINAL][IN_-1] host:" + host +
                                ", ip:" + curIp + ", curHop:" + curHop);
                        return ip;
                    }
                } else if (traceStrategy == TraceStrategy.OUTER_WLAN_FIRST) {
                    if (outLanCount == 1) {
                        Logger.info("getTraceTargetHopIp [FINAL][OUT_1] host:" + host +
                                ", ip:" + curIp + ", curHop:" + curHop);
                        return curIp;
                    }
                } else if (traceStrategy == TraceStrategy.OUTER_WLAN_LAST_2) {
                    // Waits for the destination to answer, then returns pre1Ip, the last LAN hop
                    // that was not inner LAN, or "" if there was none.
                    if (traceHop.reached) {
                        Logger.info("getTraceTargetHopIp [FINAL][OUT_-2] host:" + host +
                                ", ip:" + curIp + ", curHop:" + curHop);
                        return pre1Ip;
                    }
                }

                // Reaching the target ends the walk for the other strategies, which then fall back
                // to ip.
                if (traceHop.reached) {
                    Logger.debug("getTraceTargetHopIp failed, reach dst host:" + host +
                            ", ip:" + curIp + ", curHop:" + curHop);
                    break;
                }
                Logger.debug("getTraceTargetHopIp host:" + host + ", ip:" + curIp + ", curHop:" + curHop);
                // Only LAN hops update ip, and only LAN hops that are not inner LAN update pre1Ip.
                if (isLanIp) {
                    if (!IpUtils.isInnerLanIp(curIp)) {
                        ip = curIp;
                        pre1Ip = curIp;
                    } else {
                        ip = curIp;
                    }
                }
            } catch (Throwable t) {
                Logger.debug("getTraceTargetHopIp host:" + host + ", exception:" + t);
                break;
            }
            curHop += 1;
        }
        return ip;
    }

    /**
     * Returns the LAN hop just before the first non-inner LAN hop; if there is no such hop, the
     * last LAN hop seen.
     */
    public static String findInnerLanLastHop(String vpnHost, String defHost) {
        String host = chooseIp(vpnHost, defHost);
        return findTraceTargetHop(host, TraceStrategy.INNER_LAN_LAST);
    }

    /**
     * Returns the first inner LAN hop counted before any other LAN hop.
     */
    public static String findInnerLanFirstHop(String vpnHost, String defHost) {
        String host = chooseIp(vpnHost, defHost);
        return findTraceTargetHop(host, TraceStrategy.INNER_LAN_FIRST);
    }

    public static class PingEdgeResult {
        public String ip = "";
        public int delay = -1;
    }

    /**
     * Both hop strings are resolved with IpUtils.resolveIp before pingDelay runs. Without a second
     * hop, the first result is returned even if it is negative. Choice examples: 15 and 12 keep
     * the second, 15 and -2 keep the first, and -2 and -2 keep the second.
     */
    public static PingEdgeResult pingEdge(String wlanHop, String extraWlanHop, int count) {
        PingEdgeResult pingResult = new PingEdgeResult();
        String wlanEdge = IpUtils.resolveIp(wlanHop);
        int delay = pingDelay(wlanEdge, count);
        // "null" is only a log placeholder for a missing second edge.
        String extraWlanEdge = "null";
        int extraDelay = -1;
        if (extraWlanHop != null && extraWlanHop.length() > 0) {
            extraWlanEdge = IpUtils.resolveIp(extraWlanHop);
            extraDelay = pingDelay(extraWlanEdge, count);
            // The first edge wins with a positive delay strictly below the second, or when the
            // second ping failed. Otherwise the second is chosen.
            if (delay > 0 && (extraDelay <= 0 || delay < extraDelay)) {
                pingResult.delay = delay;
                pingResult.ip = wlanEdge;
            } else {
                pingResult.delay = extraDelay;
                pingResult.ip = extraWlanEdge;
            }
        } else {
            pingResult.delay = delay;
            pingResult.ip = wlanEdge;
        }
        Logger.debug("pingEdge ip:" + wlanEdge + ", delay1:" + delay + ", ip2:" + extraWlanEdge +
                ", delay2:" + extraDelay + ", pingDelay:" + pingResult.delay);
        return pingResult;
    }
}
