/*
 * Tracks the device's mobile signal quality and serving-cell identity, and formats them as strings
 * and numbers for network-state reports. Public getters return cached static values; when a value
 * still holds its unset sentinel, the getter calls registerSignalListener, which seeds the values
 * from the last known cell and registers a single PhoneStateListener. That listener updates the
 * static fields on AppExecutor as signal, service-state, display and cell-info callbacks arrive.
 * Cell identity flows from getAllCellInfo or cell-info callbacks through getLacCidFromCellInfos
 * into lastLacCid, which getLacCid reuses and getPhoneCellInfo formats as mcc_mnc_lac_cid.
 */
package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.melvatia.sdk.AppExecutor;
import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.base.utils.PermissionUtils.RequestType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CellSignalHelper {

    /**
     * Callback object registered once by registerSignalListener; it writes only the outer class's
     * static fields, so every reader sees the latest values without holding a reference to it.
     */
    static class SignalStrengthListener extends PhoneStateListener {
        public SignalStrengthListener(Context context) {
            context.getApplicationContext();
        }

        /**
         * Tries the reflective getNrState first and queries the vendor-specific method only when
         * that yields -1, so a valid common value always wins.
         */
        private int resolveNrState(ServiceState serviceState) {
            int nrState = getNrStateCommon(serviceState);
            return -1 == nrState ? getNrStateHuawei(serviceState) : nrState;
        }

        /**
         * Looks up getNrState by reflection at run time; any failure (method absent, null return
         * that fails unboxing, invocation error) leaves the result at -1.
         */
        private int getNrStateCommon(ServiceState serviceState) {
            int nrState = -1;
            if (serviceState != null) {
                try {
                    Class clzServiceState = Class.forName("android.telephony.ServiceState");
                    Method getHwRatTypeMethod = clzServiceState.getMethod("getNrState");
                    getHwRatTypeMethod.setAccessible(true);
                    nrState = (Integer) getHwRatTypeMethod.invoke(serviceState);
                    Logger.debug("MobileSignalListener getNrStateCommon get:" + nrState);
                } catch (Exception e) {
                    // ignored
                }
            }
            return nrState;
        }

        /**
         * Same reflective pattern using getHwNetworkType; -1 means the method could not be called,
         * otherwise the raw vendor value is returned, except 20, which is remapped.
         */
        private int getNrStateHuawei(ServiceState serviceState) {
            int nrState = -1;
            if (serviceState != null) {
                try {
                    Class clzServiceState = Class.forName("android.telephony.ServiceState");
                    Method getHwRatTypeMethod = clzServiceState.getMethod("getHwNetworkType");
                    getHwRatTypeMethod.setAccessible(true);
                    nrState = (Integer) getHwRatTypeMethod.invoke(serviceState);
                    // a vendor network type of 20 is reported as NR state 3
                    if (nrState == 20) {
                        nrState = 3;
                    } else {
                        Logger.debug("MobileSignalListener getNrStateHuawei get:" + nrState);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
            return nrState;
        }

        /**
         * Cell-info changes are handed to AppExecutor so parsing and permission checks run off the
         * callback thread; a list that yields a cell id is stored through getLacCidFromCellInfos,
         * which is what refreshes lastLacCid after its first successful read.
         */
        @Override
        public void onCellInfoChanged(final List<CellInfo> cellInfos) {
            super.onCellInfoChanged(cellInfos);
            if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                AppExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cellInfos != null) {
                                Logger.debug("MobileSignalListener onCellInfoChanged call");
                                getLacCidFromCellInfos(cellInfos, RequestType.REQ_TYPE_ALWAYS);
                            }
                        } catch (Exception e) {
                            Logger.debug("MobileSignalListener onCellInfoChanged exception:" + e.getMessage());
                        }
                    }
                });
            }
        }

        /**
         * Runs only on API level R and above, where TelephonyDisplayInfo exists; the Throwable
         * catch also covers older devices where the type cannot be resolved.
         */
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    telephonyDisplayInfo.getNetworkType();
                    // Each of the three listed override types sets nrStateFromDisplay to 3 and
                    // returns early; any other override type falls through and resets it to -1, so
                    // the field always reflects the latest display info.
                    switch (telephonyDisplayInfo.getOverrideNetworkType()) {
                        case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_ADVANCED_PRO:
                        case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
                        case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
                            nrStateFromDisplay = 3;
                            Logger.debug("MobileSignalListener onDisplayInfoChanged NR valid get:" + nrStateFromDisplay);
                            return;
                        default:
                    }
                    nrStateFromDisplay = -1;
                    Logger.debug("MobileSignalListener onDisplayInfoChanged NR invalid get:" + nrStateFromDisplay);
                }
            } catch (Throwable e) {
                // ignored
            }
        }

        /**
         * Only an in-service state refreshes nrStateFromService; other states keep the previous
         * value instead of clearing it.
         */
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try {
                Logger.info("MobileSignalListener onSignalStrengthsChanged onServiceStateChanged:" + serviceState.getState());
                if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
                    nrStateFromService = resolveNrState(serviceState);
                }
            } catch (Throwable e) {
                // ignored
            }
        }

        /**
         * Work moves to AppExecutor; below Q the strength list is empty, so updateSignalStrength's
         * loop does nothing and updateLegacySignal alone sets level and dbm.
         */
        @Override
        public void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The level is captured before the update so that the info log is written
                        // only when the level changes, not on every callback.
                        int oldLevel = level;
                        List<CellSignalStrength> signalStrengths = getSignalStrengthList(signalStrength);
                        updateSignalStrength(signalStrength, signalStrengths);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            updateLegacySignal(signalStrength);
                        }
                        if (oldLevel != level) {
                            Logger.info("MobileSignalListener onSignalStrengthsChanged signalLevel:" + oldLevel + "=>" + level +
                                    ", signalValue:" + dbm +
                                    ", sinr:" + sinr +
                                    ", rsrp:" + rsrp +
                                    ", rsrq:" + rsrq +
                                    ", cqi:" + cqi);
                        }
                    } catch (Throwable e) {
                        Logger.debug("MobileSignalListener onSignalStrengthsChanged exception:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Shared cell cache, read and written through the synchronized getter and setter; a cid of 0
     * or more marks it as usable, and the default instance has cid -1.
     */
    private static LacCid lastLacCid = new LacCid();

    /**
     * Non-null once registration has started; registerSignalListener creates and registers a
     * listener only while this is null, so repeated getter calls do not add listeners.
     */
    private static SignalStrengthListener listener;

    /**
     * -1 means no level has been read yet; getLevel uses a negative value as its trigger to
     * register.
     */
    private static int level = -1;

    /**
     * 65535 is the unset sentinel that getCqi, getRsrp, getRsrq and getSinr compare against;
     * getDbm instead triggers on any positive value.
     */
    private static int dbm = 65535;

    private static int sinr = 65535;

    private static int rsrp = 65535;

    private static int rsrq = 65535;

    private static int cqi = 65535;

    /**
     * Set from ServiceState only; getNrState prefers it over the display-derived value whenever it
     * is not -1.
     */
    private static int nrStateFromService = -1;

    private static int nrStateFromDisplay = -1;

    /**
     * The sentinel check means the first call usually returns 65535 and only starts registration;
     * later calls see values written by the listener.
     */
    public static int getCqi() {
        if (cqi == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return cqi;
    }

    public static int getRsrp() {
        if (rsrp == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return rsrp;
    }

    public static int getRsrq() {
        if (rsrq == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return rsrq;
    }

    /**
     * Mutable holder for one cell's area code, cell id, a numeric type code and the CellInfo it
     * came from; -1 in lac and cid means not found.
     */
    public static class LacCid {
        public int lac = -1;
        public int cid = -1;
        public int cellInfoType = -1;
        public CellInfo cellInfo = null;

        @Override
        public String toString() {
            return "LacCid{" +
                    "lac=" + lac +
                    ", cid=" + cid +
                    ", cellInfoType=" + cellInfoType +
                    ", cellInfo=" + cellInfo +
                    '}';
        }
    }

    public synchronized static LacCid getLastLacCid() {
        return lastLacCid;
    }

    /**
     * Example: service gives -1 and display gives 3, so 3 is returned; service gives 2, so 2 is
     * returned whatever the display value.
     */
    public static int getNrState() {
        return -1 != nrStateFromService ? nrStateFromService : nrStateFromDisplay;
    }

    /**
     * level starts at -1 and valid levels are 0 or more, so this registers only until the first
     * update arrives.
     */
    public static int getLevel() {
        if (level < 0) {
            registerSignalListener(AppContext.getContext());
        }
        return level;
    }

    public static int getSinr() {
        if (sinr == 65535) {
            registerSignalListener(AppContext.getContext());
        }
        return sinr;
    }

    /**
     * Real dBm readings are negative, while the 65535 sentinel and an unknown GSM reading of 99
     * are positive, so both keep retrying registration.
     */
    public static int getDbm() {
        if (dbm > 0) {
            registerSignalListener(AppContext.getContext());
        }
        return dbm;
    }

    /**
     * Keeps a level inside 0 to 4 (SIGNAL_STRENGTH_NONE_OR_UNKNOWN to SIGNAL_STRENGTH_GREAT); for
     * example 7 becomes 4 and -1 becomes 0.
     */
    private static int clampLevel(int l) {
        if (l > CellSignalStrength.SIGNAL_STRENGTH_GREAT) {
            l = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
        }
        if (l < CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
            l = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
        }
        return l;
    }

    private static void updateLegacySignal(SignalStrength signalStrength) {
        if (signalStrength == null) {
            return;
        }
        try {
            // GSM strength is in ASU (0..31, 99 = unknown); converted to dBm as 2 * asu - 113
            level = clampLevel(signalStrength.getLevel());
            if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99) {
                    dbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    // An unknown reading of 99 is stored unconverted, so dbm becomes positive; for
                    // example, ASU 20 gives 20 * 2 - 113 = -73.
                    dbm = signalStrength.getGsmSignalStrength();
                }
            } else {
                // Non-GSM signals take the CDMA dBm value as reported, with no conversion.
                dbm = signalStrength.getCdmaDbm();
            }
        } catch (Exception e) {
            // ignored
        }

    }

    /**
     * Returns a manager bound to the default data subscription, so signal and operator queries
     * follow the SIM carrying data; null only when the service is unavailable.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            return mgr.createForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId());
        }
        return mgr;
    }

    /**
     * Holds the class lock for the whole call. Each call re-seeds the signal fields from the
     * cached cell, but the listener is created and registered only on the first call that reaches
     * that point.
     */
    public static void registerSignalListener(Context context) {
        synchronized (CellSignalHelper.class) {
            if (context == null) {
                return;
            }
            // PhoneStateListener's default constructor binds to the calling thread's Looper, so
            // from a thread without one the method returns before creating anything.
            if (Looper.myLooper() == null) {
                Logger.debug("registerMobileSignalListener failed, looper is null");
                return;
            }
            try {
                if (!PermissionUtils.checkLbsPermission(context)) {
                    Logger.error("registerMobileSignalListener, error without perm");
                    return;
                }
                int osVersion = Build.VERSION.SDK_INT;
                List<CellSignalStrength> signalList = new ArrayList<>();
                // Seeds values from the last stored cell before any callback arrives; only NR (Q
                // and above), GSM, CDMA and LTE entries are added, so WCDMA or an empty cache
                // leaves the list empty.
                if (lastLacCid != null && lastLacCid.cellInfo != null) {
                    CellInfo cellInfo = lastLacCid.cellInfo;
                    if (osVersion >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                        signalList.add((CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoGsm) {
                        signalList.add(((CellInfoGsm) cellInfo).getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoCdma) {
                        signalList.add(((CellInfoCdma) cellInfo).getCellSignalStrength());
                    } else if (cellInfo instanceof CellInfoLte) {
                        signalList.add(((CellInfoLte) cellInfo).getCellSignalStrength());
                    }
                }
                // With a null SignalStrength, only NR and LTE entries can update fields here; for
                // any other entry the fallback branch receives null.
                updateSignalStrength(null, signalList);
                if (listener == null) {
                    listener = new SignalStrengthListener(context);
                    Logger.info("registerMobileSignalListener call");
                    TelephonyManager manager = getTelephonyManager(context);
                    if (manager != null) {
                        // Signal strengths and service state are always requested; cell info and
                        // display-info events are added only when the API level supports them.
                        int sigVal = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE;
                        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            sigVal |= PhoneStateListener.LISTEN_CELL_INFO;
                        }
                        if (osVersion >= 30) {
                            sigVal |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
                        }
                        manager.listen(listener, sigVal);
                    }
                }
            } catch (Exception e) {
                Logger.debug("registerMobileSignalListener exception:" + e.getMessage());
            }
        }
    }

    /**
     * Returns the per-technology strengths on Q and above; older versions and failures give an
     * empty list, which makes updateSignalStrength's loop do nothing.
     */
    private static List<CellSignalStrength> getSignalStrengthList(SignalStrength signalStrength) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return signalStrength.getCellSignalStrengths();
            }
        } catch (Exception e) {
            // ignored
        }
        return Collections.emptyList();
    }

    /**
     * Replaces the cache reference as a whole rather than copying fields, so callers holding the
     * old object keep their own copy.
     */
    public synchronized static void setLastLacCid(LacCid l) {
        Logger.debug("setLastLacCid, lacCid: " + l);
        lastLacCid = l;
    }

    /**
     * Reads a vendor level by reflection from NR strengths only, returning 0 below API 29, for
     * non-NR input, or when the method is missing; 0 never raises the max taken by the caller.
     */
    private static int getLevelHw(CellSignalStrength cellSignalStrength) {
        if (Build.VERSION.SDK_INT < 29) {
            return 0;
        }
        try {
            if (cellSignalStrength instanceof CellSignalStrengthNr) {
                Method levelHwMethod = cellSignalStrength.getClass().getDeclaredMethod("getLevelHw");
                levelHwMethod.setAccessible(true);
                return (Integer) levelHwMethod.invoke(cellSignalStrength);
            }
        } catch (Exception e) {
            // ignored
        }
        return 0;
    }

    /**
     * For brands other than the two checked, the value is divided by ten with Java truncation and
     * the result gets one added when there is no remainder; the two checked brands pass through as
     * is.
     */
    private static int normalizeRssnr(int rssnr) {
        if (!DeviceInfo.brand.equalsIgnoreCase("huawei")
                && !DeviceInfo.brand.equalsIgnoreCase("honor")
        ) {
            // Examples: 125 gives 12; 120 gives 12 + 1 = 13; -125 gives -12, because the remainder
            // -5 is not zero.
            int sinr = rssnr / 10;
            return rssnr % 10 != 0 ? sinr : sinr + 1;
        }
        return rssnr;
    }

    /**
     * Only the first mobile-type NetworkInfo decides: unavailable gives 0, available gives the
     * class from NetworkUtils2 or 4 when that class is 0; no mobile entry or any exception gives
     * 0.
     */
    public static int getMobileSubType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] networkInfos = cm != null ? cm.getAllNetworkInfo() : null;
            if (networkInfos != null) {
                for (NetworkInfo info : networkInfos) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (info.isAvailable()) {
                            int netType = com.melvatia.sdk.base.utils.NetworkUtils2.getNetworkClassFromInfo(context, info);
                            // 0: disconnected, 4: generic mobile
                            return netType != 0 ? netType : 4;
                        }
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("getMobileSubType exception:" + e.getMessage());
        }
        return 0;
    }

    public static String getCellInfoStr(Context context) {
        return getCellInfoStrWithType(context, RequestType.REQ_TYPE_ALWAYS);
    }

    /**
     * Below API level O the LacCid stays null, because getPhoneCellInfo then reads the legacy
     * CellLocation and never touches it.
     */
    public static String getCellInfoStrWithType(Context context, RequestType requestType) {
        LacCid lacCid =  null;
        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.O) {
            lacCid = getLacCid(context, requestType);
        }
        return getPhoneCellInfo(context, lacCid, requestType);
    }

    /**
     * Later entries overwrite earlier ones, so with both NR and LTE strengths present the last
     * entry's level, dbm, rsrp, rsrq and sinr win; cqi is only ever written by LTE entries.
     */
    public static void updateSignalStrength(SignalStrength signalStrength, List<CellSignalStrength> strengths){
        try {
            int netType = getTelephonyManager(AppContext.getContext()).getNetworkType();
            for (CellSignalStrength signalStrength1 : strengths) {
                if (signalStrength1 instanceof CellSignalStrengthNr) {
                    CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) signalStrength1;
                    // NR level takes the larger of the platform and vendor levels; for example, 2
                    // and 3 give 3.
                    level = Math.max(cellSignalStrengthNr.getLevel(), getLevelHw(cellSignalStrengthNr));
                    dbm = cellSignalStrengthNr.getDbm();
                    rsrp = cellSignalStrengthNr.getSsRsrp();
                    rsrq = cellSignalStrengthNr.getSsRsrq();
                    sinr = cellSignalStrengthNr.getSsSinr();
                    Logger.debug("MobileSignalListener level/dbm:" + level + "/" + dbm + ", 5G: type:" + netType + ", [count:" + strengths.size() + "], " + cellSignalStrengthNr.toString());
                } else if (signalStrength1 instanceof CellSignalStrengthLte) {
                    CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte) signalStrength1;
                    level = cellSignalStrengthLte.getLevel();
                    dbm = cellSignalStrengthLte.getDbm();
                    rsrp = cellSignalStrengthLte.getRsrp();
                    rsrq = cellSignalStrengthLte.getRsrq();
                    sinr = normalizeRssnr(cellSignalStrengthLte.getRssnr());
                    cqi = cellSignalStrengthLte.getCqi();
                    Logger.debug("MobileSignalListener level/dbm:" + level + "/" + dbm + ", 4G: type:" + netType + ", [count:" + strengths.size() + "], " + cellSignalStrengthLte.toString());
                } else {
                    // GSM, CDMA and WCDMA entries fall back to the whole SignalStrength's legacy
                    // level and dBm; with a null SignalStrength the log call throws and the catch
                    // below handles it.
                    updateLegacySignal(signalStrength);
                    Logger.debug("MobileSignalListener 2G/3G: type:" + netType + ", [count:" + strengths.size() + "], " + signalStrength.toString());
                }
            }
        } catch (Exception e) {
            // Any failure, including a null TelephonyManager or null SignalStrength, falls back to
            // the legacy conversion, which returns immediately for null.
            updateLegacySignal(signalStrength);
            Logger.warn("MobileSignalListener exception: " + e);
        }
    }

    /**
     * A cached cell with cid 0 or more is returned without any query, so once a cell is cached
     * only cell-info callbacks refresh it.
     */
    public static LacCid getLacCid(Context context, RequestType requestType) {
        LacCid lacCid = getLastLacCid();
        if (lacCid != null && lacCid.cid >= 0) { // no need update
            return lacCid;
        }
        List<CellInfo> cellInfos = getAllCellInfo(context, requestType);
        return getLacCidFromCellInfos(cellInfos, requestType);
    }

    /**
     * Builds mcc_mnc_lac_cid, with -1 for unknown parts and -2 for lac and cid when permission is
     * missing for a non-ALWAYS request; the ALWAYS request without permission returns
     * NetworkChangeReceiver's cached string instead.
     */
    public static String getPhoneCellInfo(Context context, LacCid lacCid, RequestType requestType) {
        String cellInfo = "-1_-1_-1_-1";
        try {
            TelephonyManager telephonyManager = getTelephonyManager(context);
            String simOperator = telephonyManager != null ? telephonyManager.getNetworkOperator() : null;
            if (simOperator == null) {
                return cellInfo;
            }
            // The operator string is split after three characters; for example, "12345" gives mcc
            // "123" and mnc "45", while a string shorter than three characters throws and the
            // method returns "-1_-1_-1_-1".
            String mcc = simOperator.substring(0, 3);
            String mnc = simOperator.substring(3);
            cellInfo = mcc + "_" + mnc + "_-1_-1";
            if (!PermissionUtils.checkPcellPermission(context, requestType)) {
                if (requestType == RequestType.REQ_TYPE_ALWAYS) { // use cached
                    return NetworkChangeReceiver.getInstance().cellInfo;
                }
                Logger.debug("getPhoneCellInfo no permission");
                return mcc + "_" + mnc + "_" + -2 + "_" + -2;
            }

            int lac = -1;
            int cid = -1;
            // Below O the identity comes from the legacy CellLocation; CDMA uses network id as lac
            // and base station id as cid, and other location types leave both at -1.
            if (DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.O) {
                CellLocation cellLocation = telephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                    lac = gsmCellLocation.getLac();
                    cid = gsmCellLocation.getCid();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                    lac = cdmaCellLocation.getNetworkId();
                    cid = cdmaCellLocation.getBaseStationId();
                }
            } else {
                // From O on, lacCid must be non-null; a null one throws, and the catch returns the
                // already formatted mcc_mnc_-1_-1.
                lac = lacCid.lac;
                cid = lacCid.cid;
                Logger.debug("getPhoneCellInfo LacCid cellInfo:" + lacCid);
            }
            cellInfo = mcc + "_" + mnc + "_" + lac + "_" + cid;
        } catch (Throwable e) {
            Logger.debug("getPhoneCellInfo exception:" + e.getMessage());
        }
        return cellInfo;
    }

    /**
     * Returns an empty list below API 17 or without permission; on Q and above it first asks for a
     * fresh cell scan, then always reads getAllCellInfo whether or not the scan finished.
     */
    private static List<CellInfo> getAllCellInfo(Context context, RequestType requestType) {
        int sdkVer = DeviceInfo.VersionInfo.sdkInt;
        if (sdkVer < 17) {
            return new ArrayList<>();
        }

        if (!PermissionUtils.checkMobileInfoPermission(context, requestType)) {
            Logger.debug("getAllCellInfoWithTimeout requestUpdate no permission");
            return new ArrayList<>();
        }

        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (sdkVer >= Build.VERSION_CODES.Q) {
            try {
                // The latch is released by either callback, letting the wait end early when the
                // scan answers within the limit.
                final CountDownLatch latch = new CountDownLatch(1);
                long cost = System.currentTimeMillis();
                TelephonyManager.CellInfoCallback cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> list) {
                        latch.countDown();
                        if (list != null) {
                            Logger.debug("getAllCellInfoWithTimeout requestUpdate success cellInfo size:" + list.size());
                        }
                    }

                    @Override
                    public void onError(int errorCode, Throwable detail) {
                        super.onError(errorCode, detail);
                        latch.countDown();
                        Logger.debug("getAllCellInfoWithTimeout requestUpdate cellInfo error:" + errorCode + ", detail:" + detail);
                    }
                };
                telephonyManager.requestCellInfoUpdate(context.getMainExecutor(), cellInfoCallback);
                // The wait is capped at 100 ms and its result is ignored; on timeout
                // getAllCellInfo may return older cached data.
                latch.await(100, TimeUnit.MILLISECONDS);
                cost = (System.currentTimeMillis() - cost);
                Logger.debug("getAllCellInfoWithTimeout requestUpdate get cellInfo elapse:" + cost);
            } catch (Exception e) {
                Logger.debug("getAllCellInfoWithTimeout get cellInfo exception:" + e);
            }
        }
        return telephonyManager.getAllCellInfo();
    }

    /**
     * Picks the first cell yielding a cid of 0 or more, stores it as lastLacCid, and otherwise
     * returns the cached cell if that one is valid; a null list returns an empty LacCid without
     * touching the cache.
     */
    public static LacCid getLacCidFromCellInfos(List<CellInfo> cellInfos, RequestType requestType) {
        LacCid lacCid = new LacCid();
        if (cellInfos == null) {
            return lacCid;
        }

        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!PermissionUtils.checkMobileInfoPermission(AppContext.getContext(), requestType)) {
                Logger.debug("getLacCidFromCellInfos no permission");
                return lacCid;
            }
            Logger.debug("getLacCidFromCellInfos infos count:" + cellInfos.size());
            for (CellInfo cellInfo : cellInfos) {
                // Unregistered cells are skipped only when there are several; a single
                // neighbour-only result is still parsed.
                if (!cellInfo.isRegistered() && cellInfos.size() > 1) {
                    continue;
                }
                if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q && cellInfo instanceof CellInfoNr) {
                    Logger.debug("getLacCidFromCellInfos info NR");
                    CellIdentityNr cell = (CellIdentityNr)((CellInfoNr) cellInfo).getCellIdentity();
                    lacCid.lac = cell.getTac();
                    lacCid.cid = cell.getPci();
                    lacCid.cellInfo = cellInfo;
                    lacCid.cellInfoType = 7;
                } else if (cellInfo instanceof CellInfoLte) {
                    Logger.debug("getLacCidFromCellInfos info LTE");
                    CellIdentityLte cell = ((CellInfoLte) cellInfo).getCellIdentity();
                    lacCid.lac = cell.getTac();
                    lacCid.cid = cell.getCi();
                    lacCid.cellInfo = cellInfo;
                    lacCid.cellInfoType = 3;
                } else if (cellInfo instanceof CellInfoWcdma) {
                    Logger.debug("getLacCidFromCellInfos info WCDMA");
                    CellIdentityWcdma cell = ((CellInfoWcdma) cellInfo).getCellIdentity();
                    lacCid.lac = cell.getLac();
                    lacCid.cid = cell.getCid();
                    lacCid.cellInfo = cellInfo;
                    lacCid.cellInfoType = 2;
                } else if (cellInfo instanceof CellInfoGsm) {
                    Logger.debug("getLacCidFromCellInfos info GSM");
                    CellIdentityGsm cell = ((CellInfoGsm) cellInfo).getCellIdentity();
                    lacCid.lac = cell.getLac();
                    lacCid.cid = cell.getCid();
                    lacCid.cellInfo = cellInfo;
                    lacCid.cellInfoType = 1;
                } else if (cellInfo instanceof CellInfoCdma) {
                    Logger.debug("getLacCidFromCellInfos info CDMA");
                    CellIdentityCdma cell = ((CellInfoCdma) cellInfo).getCellIdentity();
                    lacCid.lac = cell.getNetworkId();
                    lacCid.cid = cell.getBasestationId();
                    lacCid.cellInfo = cellInfo;
                    lacCid.cellInfoType = 2;
                }
                // Fields persist across iterations: a cell with a negative cid leaves its values
                // until a later cell overwrites them, so the returned lac and type may come from
                // the last cell tried.
                if (lacCid.cid >= 0) {
                    break;
                }
            }
            // Example: all cells give cid -1 and the cache holds cid 42, so the cached object is
            // returned; a fresh cid of 0 or more replaces the cache instead.
            if (lacCid.cid < 0) { // use lastLacCid
                LacCid last = getLastLacCid();
                if (last != null && last.cid >= 0) {
                    lacCid = last;
                }
            } else { // update lastLacCid
                setLastLacCid(lacCid);
            }
        }
        return lacCid;
    }

    // returns "<ready sim count>_<active subscription count>"
    public static String getSimInfo(Context context) {
        // -1 in either part means it was never read, for example when the TelephonyManager is
        // null; a missing phone-state permission gives "-2_-2".
        int count = -1;
        int readyCount = -1;
        try {
            if (!PermissionUtils.checkPhoneStatePermission(context)) {
                return "-2_-2";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                count = subscriptionManager.getActiveSubscriptionInfoCount();
                readyCount = count;
                // Zero or negative counts are returned as both parts with no SIM-state check.
                if (count <= 0) {
                    return count + "_" + count;
                } else {
                    // Each active subscription whose slot is not SIM_STATE_READY lowers the ready
                    // count; for example, two active with one not ready gives "1_2".
                    for (SubscriptionInfo info : subscriptionManager.getActiveSubscriptionInfoList()) {
                        if (tm.getSimState(info.getSimSlotIndex()) != TelephonyManager.SIM_STATE_READY) {
                            --readyCount;
                        }
                    }
                    // The ready count is floored at zero so a mismatch between count and list
                    // cannot yield a negative number.
                    readyCount = readyCount >= 0 ? readyCount : 0;
                }
            }
        } catch (Exception ex) { // ignored
        }
        return readyCount + "_" + count;
    }

    /**
     * Each getter may start listener registration as a side effect, so the first fill often
     * carries sentinel values; the cell string is built from getLacCid's cached or freshly scanned
     * cell.
     */
    public static void fillSignalInfo(Context context, NetworkUtils2.NetworkState networkState, RequestType requestType) {
        if (networkState != null) {
            networkState.signalDbm = getDbm();
            networkState.signalLevel = getLevel();
            networkState.sinr = getSinr();
            networkState.rsrp = getRsrp();
            networkState.rsrq = getRsrq();
            networkState.cqi = getCqi();
            // getLacCid can also update lastLacCid through getLacCidFromCellInfos, so this call
            // may change the shared cache.
            LacCid lacCid = getLacCid(context, requestType);
            if (lacCid != null) {
                networkState.secondaryCellId = getPhoneCellInfo(context, lacCid, requestType);
            }
        }
    }
}
