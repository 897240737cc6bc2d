/*
 * Counts the active neighbours on the connected subnet. ExecuteScan first checks that the
 * neighbour table is available: on Android 10 and later by running "ip neighbor", on earlier
 * versions by looking for /proc/net/arp. It then splits the subnet's addresses into blocks, runs a
 * ScanHostsRunnable for each block on a thread pool, and waits up to two minutes for them. Finally
 * GetScanResult reads the table and posts the number of usable entries to native code. mIpv4 and
 * mCidr, set by the constructor, fix the address range.
 */
package com.valneria.gpm.wifi;

import android.os.Build;
import android.util.Pair;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WifiHostTask {

    private static final String ARP_TABLE = "/proc/net/arp";

    private static final String IP_CMD = "ip neighbor";

    /**
     * In /proc/net/arp, flags "0x0" and an all-zero hardware address mark entries that never
     * resolved.
     */
    private static final String ARP_INCOMPLETE = "0x0";
    private static final String ARP_INACTIVE = "00:00:00:00:00:00";

    /**
     * Trailing neighbour states of "ip neighbor" lines that are excluded from the count.
     */
    private static final String NEIGHBOR_FAILED = "FAILED";
    private static final String NEIGHBOR_INCOMPLETE = "INCOMPLETE";

    /**
     * Address as an int with the first octet most significant, so it can be ANDed with the mask
     * built in ExecuteScan; mCidr is the prefix length.
     */
    private int mIpv4;
    private int mCidr;

    private void GetScanResult() {
        List<Pair<String, String>> macList = new ArrayList<Pair<String, String>>();
        BufferedReader br = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Process p = Runtime.getRuntime().exec(IP_CMD);

                br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    String[] splitted = line.split("\\s+");
                    // A usable line reads "<ip> dev <if> lladdr <mac> <state>", six tokens with
                    // the MAC at index 4; lines of four tokens or fewer carry no MAC and are
                    // skipped.
                    if (splitted.length <= 4) {
                        continue;
                    }

                    String ip = splitted[0];
                    // getByName on a literal address parses it without a lookup; IPv6 link-local
                    // and loopback neighbours are dropped.
                    InetAddress inetAddress = InetAddress.getByName(ip);
                    if (inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    String mac = splitted[4];
                    String state = splitted[splitted.length - 1];
                    if (NEIGHBOR_FAILED.equals(state) || NEIGHBOR_INCOMPLETE.equals(state)) {
                        continue;
                    }

                    macList.add(new Pair<String, String>(ip, mac));
                }
                p.waitFor();
                // A non-zero exit returns without posting, so no count is sent for this scan.
                if (p.exitValue() != 0) {
                    return;
                }
            } catch (Exception ignored) {
                return;
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ignored) {
                }
            }

        } else {
            try {
                InputStream ins = new FileInputStream(ARP_TABLE);
                InputStreamReader inr = new InputStreamReader(ins, "UTF-8");
                br = new BufferedReader(inr);
                // Skips the header row; the data columns are IP, HW type, Flags, HW address, Mask
                // and Device, hence indexes 0, 2 and 3.
                br.readLine();

                String line;
                while ((line = br.readLine()) != null) {
                    String[] splitted = line.split("\\s+");
                    String ip = splitted[0];
                    String flags = splitted[2];
                    String mac = splitted[3];
                    if (!ARP_INCOMPLETE.equals(flags) && !ARP_INACTIVE.equals(mac)) {
                        macList.add(new Pair<String, String>(ip, mac));
                    }
                }
            } catch (Exception ignored) {
                return;
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }

        GPMLogger.d("Wifi GetScanResult " + macList.size());
        // Only the number of entries leaves this method; the collected IP/MAC pairs are not passed
        // on.
        GPMNativeHelper.postWifiHosts(macList.size());

    }

    public void ExecuteScan() {
        GPMLogger.d("wifi info, begin scan host");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Process p = Runtime.getRuntime().exec(IP_CMD);
                // The table is read off first, so that a long one cannot fill the pipe and block the command.
                byte[] buf = new byte[4096];
                while (p.getInputStream().read(buf) != -1) {
                }
                p.waitFor();
                if (p.exitValue() != 0) {
                    GPMLogger.w("Unable to access ARP entries");
                    return;
                }
            } catch (IOException | InterruptedException e) {
                GPMLogger.e(e.getMessage());
            }
        } else {
            File arpTable = new File(ARP_TABLE);
            if (!arpTable.exists()) {
                GPMLogger.w("Unable to find ARP table");
                return;
            }
            // An unreadable table is only logged, unlike a missing one, which stops the scan.
            if (!arpTable.canRead()) {
               GPMLogger.w("Unable to find ARP table");
            }
        }


        // Example: a /24 prefix gives 8 host bits and 256 addresses; prefix 0 gives 32 and is
        // rejected.
        int hostBits = 32 - mCidr;
        if (hostBits >= 32) {
            GPMLogger.w("Invalid subnet prefix");
            return;
        }
        int totalHosts = (int) Math.pow(2, hostBits);
        // Shifting -1 right keeps it -1, and the left shift clears the host bits: 8 bits gives
        // 0xFFFFFF00.
        int netmask = -1 >> hostBits << hostBits;
        int ipInt = mIpv4 & netmask;
        ipInt++;

        ExecutorService executorService = Executors.newCachedThreadPool();

        // One block per host bit: a /24 gets 8 blocks of ceil(254 / 8) = 32 addresses, giving
        // .1–.31, .32–.63 and so on up to .224–.255; a /32 gets zero blocks.
        int numThreads = hostBits;
        int hostsPerThread = (int) Math.ceil((double) (totalHosts - 2) / numThreads);
        // the first block is one address shorter than the following ones
        int start = ipInt;
        int end = start + hostsPerThread - 2;
        for (int i = 0; i < numThreads; i++) {
            executorService.execute(new ScanHostsRunnable(start, end));
            start = end + 1;
            end = start + hostsPerThread - 1;
        }

        // shutdown stops new work, awaitTermination waits at most two minutes, and shutdownNow
        // interrupts any block still running; an interrupt here is ignored and the table is read
        // anyway.
        executorService.shutdown();
        try {
            executorService.awaitTermination(2, TimeUnit.MINUTES);
            executorService.shutdownNow();
        } catch (InterruptedException ignored) {
        }

        // The table is read only after the host blocks have finished or timed out.
        GetScanResult();
    }

    public WifiHostTask(int ipv4, int cidr) {
        mIpv4 = ipv4;
        mCidr = cidr;
    }



}
