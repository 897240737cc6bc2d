/*
 * Answers numeric device-metric queries for one process-wide instance. A caller passes an int
 * whose value equals an ApmInfoType ordinal, and getInfo either fetches a fresh reading or returns
 * a value kept in a field. Setters normalize raw battery readings into fixed ranges before storing
 * them, and the cellular level is pushed in by CellularMgr's signal callback. Types that getInfo
 * has no case for yield -2.
 */
package com.valneria.gpm.apm;

import android.content.Context;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.receiver.BatteryMgr;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.Pair;

public class ApmInfoMgr {
    /**
     * getInfo matches callers' ints to these ordinals, so inserting or reordering constants
     * changes what each type number means.
     */
    enum ApmInfoType
    {
        Unknown,
        Pss,
        CurrentNow,
        Voltage,
        Status,
        BatteryTemperature,
        CpuTemperature,
        IOSThermalState,
        WifiFreqEnable5G,
        Swap,
        MonoReserved,
        CpuUsage,
        NetState,
        VpnState,
        GPURenderer,
        GPUDevice,
        GPUTiler,
        NetSignal
    };

    public void setCellStrength(int cellStrength) {
        this.mCellStrength = cellStrength;
    }

    private int mCellStrength = 0;

    /**
     * Makes the value positive, then divides by 10 until it is at most 100. For example, 355
     * becomes 35, and -4200 becomes 4200, then 420, then 42.
     */
    public void setBatteryTemp(int batteryTemp) {
        if (batteryTemp < 0) {
            batteryTemp *= -1;
        }

        while (batteryTemp > 100) {
            batteryTemp /= 10;
        }

        mBatteryTemp = batteryTemp;
    }

    /**
     * Shifts the value down by tens until it is 10 or less, then scales by 1000. For example, 4170
     * becomes 4.17 and then 4170, and 4 becomes 4000.
     */
    public void setVoltage(int voltage) {
        float tmp = voltage;

        // 比如convert 4170 -> 4.17 -> 4170 mV
        while (tmp > 10.0F) {
            tmp /= 10.0F;
        }
        mVoltage = (int) (tmp * 1000.0F);
    }

    /**
     * Makes the value positive, then divides by 10 until it is at most 2000. For example, -350000
     * becomes 350000, then 35000, then 3500, then 350.
     */
    public void setCurrentNow(int currentNow) {
        if (currentNow < 0) {
            currentNow *= -1;
        }

        while (currentNow > 2000) {
            currentNow /= 10;
        }

        mCurrentNow = currentNow;
    }

    public void setStatus(int status) {
        // True for any status except 3 and 4.
        mStatus = status != 3 && status != 4;
    }

    private int mVoltage = 0;
    private int mCurrentNow = 0;

    private boolean mStatus = false;

    private int mBatteryTemp = 0;


    public int getsPssCache() {
        return mCachePss;
    }

    private int mCacheSwap = 0;
    private int mCachePss = 0;

    /**
     * Volatile, so the double-checked locking in getInstance cannot hand out a partly built
     * instance.
     */
    private static volatile ApmInfoMgr sApmInfoMgr;

    public static ApmInfoMgr getInstance() {
        if (sApmInfoMgr == null) {
            synchronized (ApmInfoMgr.class) {
                if (sApmInfoMgr == null) {
                    sApmInfoMgr = new ApmInfoMgr();
                }
            }
        }
        return sApmInfoMgr;
    }

    private ApmInfoMgr(){
    }

    public void setCacheMemInfo(MemInfoFetcher.PssInfo pssInfo) {
        mCacheSwap = pssInfo.mSwap;
        mCachePss = pssInfo.mPss;
    }

    /**
     * Any int that matches no ordinal, negative ones included, maps to Unknown and so ends in -2.
     */
    private ApmInfoType getApmInfoType(int type) {
        for (ApmInfoType s : ApmInfoType.values()) {
            if (s.ordinal() == type) {
                return s;
            }
        }

        return ApmInfoType.Unknown;
    }

    public int getInfo(Context context, int type, boolean fromCache) {
        ApmInfoType t = getApmInfoType(type);
        switch (t) {
            case Pss: {
                // Shifting right by 10 divides by 1024 and rounds down. For example, 204800
                // becomes 200.
                return (fromCache ? mCachePss : MemInfoFetcher.getPssMemorySize(context, false).mPss) >> 10;
            }
            case Swap: {
                return (fromCache ? mCacheSwap : MemInfoFetcher.getPssMemorySize(context, false).mSwap) >> 10;
            }
            case CurrentNow: {
                if (!fromCache) {
                    setCurrentNow(BatteryMgr.getBatteryCurrent(context));
                }
                return mCurrentNow;
            }
            case Voltage: {
                // Voltage and Status ignore fromCache and return only what the setters last
                // stored.
                return mVoltage;
            }
            case Status: {
                return mStatus ? 1 : 0;
            }
            case BatteryTemperature: {
                int v = GPMNativeHelper.getNativeBatteryTemp();
                // A native reading of 0 is treated as no reading, so the last stored temperature
                // is returned instead.
                if (v != 0) {
                    setBatteryTemp(v);
                }

                return mBatteryTemp;
            }
            case WifiFreqEnable5G:{
                return DeviceInfoHelper.isWifiEnable5GHz(context) ? 1 : 0;
            }

            case NetSignal: {
                Pair<Integer, Boolean> info = NetworkUtil.getNetworkState(context);
                // A network-state value of 1 reads Wi-Fi strength, 0 gives 0, and any other value
                // returns the last cellular level stored through setCellStrength.
                if (info.getLeft().intValue() == 1) {
                    return NetworkUtil.GetWifiStrength(context);
                } else if (info.getLeft().intValue() != 0){
                    return mCellStrength;
                } else {
                    return 0;
                }
            }
            default:
                break;
        }

        // Returned for Unknown and for every type without a case above, such as CpuUsage or
        // CpuTemperature.
        return -2;
    }
}
