/*
 * Drives Wi-Fi measurement and reports the results to native code. ScanWifi runs only while Wi-Fi
 * is connected and no sooner than the strategy's interval after the last run; it starts a system
 * scan through a reflective helper, marks mDuringScan, and queues a WifiHostTask on a single
 * background thread. When the scan-results broadcast arrives in the foreground with a scan
 * pending, the receiver builds a WifiDetail for the connected BSSID and counts other access points
 * whose channel intervals overlap it. It then posts the gate address, band, speed, level, width
 * and that interference count. The lifecycle callbacks switch the foreground flag and unregister
 * the receiver.
 */
package com.valneria.gpm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.valneria.gpm.apm.ActivityStatusChangedInterface;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WifiScanner implements ActivityStatusChangedInterface {
    /**
     * Volatile because these flags are written by the lifecycle callbacks and ScanWifi and read by
     * the receiver, which may run on other threads.
     */
    private volatile boolean mIsForeground = true;
    private volatile boolean mDuringScan = false;

    private final WifiManager mWifiManager;
    Context mContext = null;

    /**
     * In seconds, compared against wall-clock seconds; a value of 0 turns ScanWifi off entirely.
     */
    private int mScanInterval;
    private long mLastScanTime = 0;


    /**
     * A single named thread, so host scans run one at a time in the order they were submitted.
     */
    private ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "APM-Scanner");
        }
    });

    public WifiScanner(Context context, APMCCStrategy strategy) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mScanInterval = strategy.getWifiScanInterval();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver stays registered from construction until onDestroy unregisters it.
        mContext.registerReceiver(wifiScanReceiver, intentFilter);
    }

    /**
     * Reports only whether the Wi-Fi network is connected or connecting; a missing service,
     * missing info or any exception counts as not connected.
     */
    private boolean IsConnectWifi() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo == null) {
                return false;
            }
            return wifiInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            GPMLogger.i(e.getMessage());
            return false;
        }
    }

    public void ScanWifi() {
        if (mWifiManager == null || mScanInterval == 0) {
            return;
        }


        if (!IsConnectWifi()) {
            GPMLogger.i("Can not scan wifi info, no connect");
            return;
        }
        long curTime = System.currentTimeMillis() / 1000;
        // Example: interval 300, last scan at 1000 and now 1200 gives 1200 < 1300, so the scan is
        // refused.
        if (curTime < mLastScanTime + mScanInterval) {
            GPMLogger.i("Failed to scan wifi info, too often");
            return;
        }

        final WifiInfo currentWifiInfo;
        try {
            currentWifiInfo =  mWifiManager.getConnectionInfo();
        } catch (Exception ex) {
            GPMLogger.d(ex.getMessage());
            return;
        }
        if (currentWifiInfo == null) {
            return;
        }

        // Both are set before the scan starts, so even a failed start counts toward the interval;
        // if the reflective call throws, mDuringScan stays true and no host scan is queued.
        mDuringScan = true;
        mLastScanTime = curTime;

        GPMLogger.d("scan wifi");
        boolean result = true;
        try {
            result = (boolean) Class.forName("com.valneria.gpm.apm.WifiHelper").getMethod("startScanByJar", WifiManager.class).invoke(null, mWifiManager);
        } catch (Exception e) {
            return;
        }

        // A false result is only logged; the host scan below is still queued.
        if (!result) {
            try {
                GPMLogger.i("failed to scan wifi");
            } catch (Exception e) {
                GPMLogger.w("scan wifi " + e.getMessage());
            }
        }

        mSingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The address is needed twice: as a dotted string for the subnet lookup and as
                    // an int with the first octet most significant for WifiHostTask's mask
                    // arithmetic.
                    String ipAddress = getInternalWifiIpAddress(currentWifiInfo.getIpAddress(), String.class);
                    int ipv4 = getInternalWifiIpAddress(currentWifiInfo.getIpAddress(), Integer.class);
                    int subnet = getInternalWifiSubnet(ipAddress);

                    WifiHostTask wifiHostTask = new WifiHostTask(ipv4, subnet);
                    wifiHostTask.ExecuteScan();
                } catch (Exception e) {
                    GPMLogger.w("scan host " + e.getMessage());
                }
            }
        });
    }

    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // In the background the broadcast is ignored without clearing mDuringScan, so the next
            // one received in the foreground is still processed.
            if (!mIsForeground) {
                return;
            }

            if (mWifiManager == null) {
                return;
            }

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // Broadcasts not started by ScanWifi are dropped; clearing the flag first means
                // each ScanWifi call yields at most one report.
                if (!mDuringScan) {
                    return;
                }

                mDuringScan = false;
                // A false extra means the result list was not refreshed, so nothing is reported.
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    try {

                        WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
                        if (currentWifiInfo == null) {
                            return;
                        }
                        WifiDetail wifiDetail = new WifiDetail(currentWifiInfo);

                        List<ScanResult> scanResultList = null;
                        scanResultList = (List<ScanResult>) Class.forName("com.valneria.gpm.apm.WifiHelper").getMethod("getScanResultsByJar", WifiManager.class).invoke(null, mWifiManager);

                        if (scanResultList == null) {
                            return;
                        }

                        // If no result matches the BSSID (for example when it is "NA"), width
                        // stays unknown, the range list stays empty and interference comes out 0.
                        for (ScanResult scanResult : scanResultList) {
                            if (scanResult.BSSID.equals(wifiDetail.getBssid())) {
                                wifiDetail.SetScanInfo(scanResult);
                            }
                        }

                        int interference = 0;
                        // Each other BSSID whose interval overlaps the connected one counts once,
                        // whatever its signal level.
                        for (ScanResult scanResult : scanResultList) {
                            if (scanResult.BSSID.equals(wifiDetail.getBssid()) == false) {
                                List<Pair<Integer, Integer>> rangList = WifiDetail.GetWifiRangeListByScanResult(scanResult);
                                if (intersect(wifiDetail.getRangeList(), rangList)) {
                                    interference++;
                                }
                            }
                        }
                        GPMLogger.d("wifi interference " + interference);
                        // The band is sent as its ordinal (0 unknown, 1 for 2.4 GHz, 2 for 5 GHz),
                        // and an unknown width is sent as -1.
                        GPMNativeHelper.postWifiInfo(wifiDetail.getGateIp(), wifiDetail.getWiFiBand().ordinal(), wifiDetail.getSpeed(), wifiDetail.getLevel(), wifiDetail.getWiFiWidth().getFrequencyWidth(), interference);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    };

    // Only the first range of the second list is compared, against each range of the first list.
    private boolean intersect(List<Pair<Integer, Integer>> wifiRangeList0, List<Pair<Integer, Integer>> wifiRangeList1) {
        for (Pair<Integer, Integer> range0 : wifiRangeList0) {
            int start0 = range0.first;
            int end0 = range0.second;

            Iterator<Pair<Integer, Integer>> iterator = wifiRangeList1.iterator();
            if (!iterator.hasNext()) {
                continue;
            }
            Pair<Integer, Integer> range1 = iterator.next();
            int start1 = (int) range1.first;
            int end1 = (int) range1.second;
            // Overlap is tested on half-open intervals: (5170, 5250) against (5250, 5330) gives
            // 5250 > 5250 false, so channels that only touch at an edge do not count.
            if (start0 <= start1) {
                if (end0 > start1) {
                    return true;
                }
            } else if (start0 < end1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a prefix length, or 0 when DhcpInfo is missing, which WifiHostTask then rejects as
     * an invalid prefix.
     */
    private int getInternalWifiSubnet(String ipAddress) {
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return 0;
        }

        int subnetMask = dhcpInfo.netmask;
        int subnet = Integer.bitCount(subnetMask);

        // An unusable count, such as 0 when DHCP reports no mask, falls back to the prefix length
        // of the interface holding this address; if none is found, the original count is returned.
        if (subnet < 4 || subnet > 32) {
            try {
                InetAddress inetAddress = InetAddress.getByName(ipAddress);
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddress);
                if (networkInterface == null) {
                    return 0;
                }

                for (InterfaceAddress i : networkInterface.getInterfaceAddresses()) {
                    if (inetAddress != null && inetAddress.equals(i.getAddress())) {
                        return i.getNetworkPrefixLength();
                    }
                }
            } catch (SocketException | UnknownHostException ignored) {
            }
        }

        return subnet;
    }

    private <T> T getInternalWifiIpAddress(int ipAddress, Class<T> clazz) throws UnknownHostException {
        ByteOrder endianness = ByteOrder.nativeOrder();

        if (endianness.equals(ByteOrder.LITTLE_ENDIAN)) {
            ipAddress = Integer.reverseBytes(ipAddress);
        }

        byte[] ByteAddress = BigInteger.valueOf(ipAddress).toByteArray();

        if (clazz.isInstance("")) {
            return clazz.cast(InetAddress.getByAddress(ByteAddress).getHostAddress());
        }

        return clazz.cast(new BigInteger(InetAddress.getByAddress(ByteAddress).getAddress()).intValue());
    }

    @Override
    public void backgroud(){
        mIsForeground = false;
    }
    @Override
    public void foreground(){
        mIsForeground = true;
    }

    @Override
    public void onDestroy(){
        if (mContext != null &&  wifiScanReceiver != null) {
            try {
                mContext.unregisterReceiver(wifiScanReceiver);
            }catch (Exception e){
                GPMLogger.e("unregister error: " + e.getMessage());
            }

        }
    }
}
