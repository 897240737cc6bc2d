package com.valneria.gpm.gem.base.sys;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Packet, drop and error counts of the Wi-Fi (wlan*) and mobile (rmnet*) interfaces from /proc/net/dev. */
public class NetStatHelper {
    public static class DevNetStat {
        public long wlan_rcv_packets, wlan_rcv_drops, wlan_rcv_errs;
        public long wlan_snd_packets, wlan_snd_drops, wlan_snd_errs;
        public long rmnet_rcv_packets, rmnet_rcv_drops, rmnet_rcv_errs;
        public long rmnet_snd_packets, rmnet_snd_drops, rmnet_snd_errs;
    }

    public static DevNetStat getNetStat() {
        return parse("/proc/net/dev");
    }

    static DevNetStat parse(String path) {
        DevNetStat s = new DevNetStat();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                String[] f = line.substring(colon + 1).trim().split("\\s+");
                if (f.length < 12) {
                    continue;
                }
                // receive: bytes packets errs drop ...; transmit from field 8: bytes packets errs drop
                if (name.startsWith("wlan")) {
                    s.wlan_rcv_packets += Long.parseLong(f[1]);
                    s.wlan_rcv_errs += Long.parseLong(f[2]);
                    s.wlan_rcv_drops += Long.parseLong(f[3]);
                    s.wlan_snd_packets += Long.parseLong(f[9]);
                    s.wlan_snd_errs += Long.parseLong(f[10]);
                    s.wlan_snd_drops += Long.parseLong(f[11]);
                } else if (name.startsWith("rmnet")) {
                    s.rmnet_rcv_packets += Long.parseLong(f[1]);
                    s.rmnet_rcv_errs += Long.parseLong(f[2]);
                    s.rmnet_rcv_drops += Long.parseLong(f[3]);
                    s.rmnet_snd_packets += Long.parseLong(f[9]);
                    s.rmnet_snd_errs += Long.parseLong(f[10]);
                    s.rmnet_snd_drops += Long.parseLong(f[11]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return new DevNetStat();
        }
        return s;
    }

    public static DevNetStat getNetStatDiff(DevNetStat cur, DevNetStat prev) {
        if (prev == null) {
            prev = new DevNetStat();
        }
        DevNetStat d = new DevNetStat();
        d.wlan_rcv_packets = cur.wlan_rcv_packets - prev.wlan_rcv_packets;
        d.wlan_rcv_drops = cur.wlan_rcv_drops - prev.wlan_rcv_drops;
        d.wlan_rcv_errs = cur.wlan_rcv_errs - prev.wlan_rcv_errs;
        d.wlan_snd_packets = cur.wlan_snd_packets - prev.wlan_snd_packets;
        d.wlan_snd_drops = cur.wlan_snd_drops - prev.wlan_snd_drops;
        d.wlan_snd_errs = cur.wlan_snd_errs - prev.wlan_snd_errs;
        d.rmnet_rcv_packets = cur.rmnet_rcv_packets - prev.rmnet_rcv_packets;
        d.rmnet_rcv_drops = cur.rmnet_rcv_drops - prev.rmnet_rcv_drops;
        d.rmnet_rcv_errs = cur.rmnet_rcv_errs - prev.rmnet_rcv_errs;
        d.rmnet_snd_packets = cur.rmnet_snd_packets - prev.rmnet_snd_packets;
        d.rmnet_snd_drops = cur.rmnet_snd_drops - prev.rmnet_snd_drops;
        d.rmnet_snd_errs = cur.rmnet_snd_errs - prev.rmnet_snd_errs;
        return d;
    }
}
