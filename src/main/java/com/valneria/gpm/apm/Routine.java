/*
 * A background thread started by start() loops about once per second. While a level is marked and
 * the app is in the foreground, it posts PSS, battery and per-uid network traffic to native code,
 * each every N iterations by its own interval. When LOCAL_SETTLE is enabled, each iteration also
 * computes an FPS sample from the native frame counter into a static list, which getFpsList
 * drains. markLevel/markLevelFin and backgroud/foreground gate the loop through volatile flags
 * paired with semaphores.
 */
package com.valneria.gpm.apm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.receiver.BatteryMgr;
import com.valneria.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class Routine implements ActivityStatusChangedInterface, Runnable {
    private Context mContext;
    /**
     * Intervals count loop iterations of about one second each; 0 disables that sample. For
     * example, a PSS interval of 5 samples at count 0, 5, 10 and so on.
     */
    private int mPssIntervals;
    private int mBatterIntervals;
    private int mNetTrafficIntervals;
    /**
     * Written by the activity callbacks and read by the routine thread, hence volatile.
     */
    private volatile boolean mIsBackgroud;
    private Semaphore mFbSem;
    private Semaphore mLevelMarkSem;
    /**
     * Highest PSS seen since run() began; it is reset only at the start of run(), not per level.
     */
    private volatile int maxPSS;
    private volatile boolean mIsLevelEnabled;
    /**
     * Static, so it is shared by all Routine instances; every access locks on the list itself.
     */
    private static List<Float> mFpsList = new ArrayList<Float>();
    private boolean mEnableLocalSettle = false;
    /**
     * The previous frame count and time, shared statically; 0 means no previous sample yet, so the
     * first iteration records but does not compute.
     */
    private static int mPreFrames = 0;
    private static long mPretimestamp = 0;
    /**
     * Stays -1 if the package lookup fails, which turns off traffic posting.
     */
    private int mUid = -1;
    private String mBrand;
    private volatile boolean mEglPssEnable = false;

    public Routine(Context context, APMCCStrategy apmcfg, String brand) {
        mBrand = brand;
        mPssIntervals = apmcfg.getPssIntervals();
        mBatterIntervals = apmcfg.getBatteryIntervals();
        mNetTrafficIntervals = apmcfg.getNetTrafficIntervals();

        // markLevel and foreground release the semaphores even when no thread runs, so they always
        // exist. The context is set only when some interval is nonzero; start() checks the same
        // condition, so run() never sees it null.
        mFbSem = new Semaphore(0);
        mLevelMarkSem = new Semaphore(0);
        if (0 != mPssIntervals || 0 != mBatterIntervals || 0 != mNetTrafficIntervals) {
            mIsBackgroud = false;
            mContext = context;
            mIsLevelEnabled = false;
            maxPSS = 0;
        }

        mEnableLocalSettle = apmcfg.isFeatureEnabled("LOCAL_SETTLE");
        if (mEnableLocalSettle) {
            GPMLogger.w("local settlement enabled");
        } else {
            GPMLogger.w("local settlement disabled");
        }

        PackageManager pm = context.getPackageManager();
        if (null != pm) {
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                mUid = info.applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException ex) {
                GPMLogger.e("failed to get Uid");
            }
        }
    }

    /**
     * Starts no thread when all intervals are 0; each call starts a new thread.
     */
    public void start() {
        if (0 != mPssIntervals || 0 != mBatterIntervals || 0 != mNetTrafficIntervals) {
            Thread t = new Thread(this);
            t.setName("Routine");
            t.start();
        }
    }

    /**
     * Drains the list: each sample is returned once, and an empty list comes back when none are
     * pending.
     */
    public static List<Float> getFpsList() {
        List<Float> tmp = new ArrayList<Float>();
        synchronized (mFpsList) {
            tmp.addAll(mFpsList);
            mFpsList.clear();
        }

        return tmp;
    }

    @Override
    public void run() {
        maxPSS = 0;
        int count = 0;

        while (true) {
            if (mEnableLocalSettle) {
                // For example, 600 then 660 frames over 1000 ms gives 60 fps. Because this runs
                // before the waits below, a sample can span time spent blocked there. The previous
                // values update even when no sample is taken, such as when the counter did not
                // increase.
                final int currentFrames = GPMNativeHelper.getNativeFrames();
                long currrentTimestamp = System.currentTimeMillis();

                if (mPreFrames != 0 && currentFrames > mPreFrames && mPretimestamp != 0 && currrentTimestamp > mPretimestamp) {
                    float durationInSeconds = (currrentTimestamp - mPretimestamp) / 1000.0f;
                    float fps = (currentFrames - mPreFrames) / durationInSeconds;

                    synchronized (mFpsList) {
                        mFpsList.add(fps);
                    }
                }

                mPreFrames = currentFrames;
                mPretimestamp = currrentTimestamp;
            }

            // The flag is re-checked in a loop because markLevel releases a permit on every call.
            // Leftover permits let acquire return while the flag is false, and the loop then
            // consumes them until it blocks.
            while (!mIsLevelEnabled) {
                try {
                    GPMLogger.i("level is not mark, wait");
                    mLevelMarkSem.acquire();
                    GPMLogger.i("level is marked, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // foreground releases only on a real background-to-foreground change, so repeated
            // foreground calls do not build up permits.
            while (mIsBackgroud) {
                try {
                    GPMLogger.i("Routine current state is background, wait");
                    // wait when app is at background
                    mFbSem.acquire();
                    GPMLogger.i("Routine current state wakwup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (0 != mPssIntervals) {
                if (count % mPssIntervals == 0) {
                    // post pss to native
                    MemInfoFetcher.PssInfo pss = MemInfoFetcher.getPssMemorySize(mContext, mEglPssEnable);
                    GPMNativeHelper.postPssValue(pss.mPss, pss.mGraphic);
                    // Tracked only on iterations that sample PSS.
                    if (pss.mPss > maxPSS)
                        maxPSS = pss.mPss;

                    GPMLogger.d("PSS SZ: " + pss.mPss);
                }
            }

            if (0 != mBatterIntervals) {
                if (count % mBatterIntervals == 0) {
                    // post battery info
                    BatteryMgr.postBatteryInfoManual(mContext);
                }
            }

            if (0 != mNetTrafficIntervals) {
                // Skipped below API 28, though count still advances. TrafficStats uid counters are
                // cumulative since boot, so raw totals are posted, not deltas.
                if (count % mNetTrafficIntervals == 0 && Build.VERSION.SDK_INT >= 28) {
                    if (mUid != -1) {
                        try {
                            long txBytes = TrafficStats.getUidTxBytes(mUid);
                            long txPackets = TrafficStats.getUidTxPackets(mUid);
                            long rxBytes = TrafficStats.getUidRxBytes(mUid);
                            long rxPackets = TrafficStats.getUidRxPackets(mUid);
                            GPMNativeHelper.postNetTraffic(txBytes, txPackets, rxBytes, rxPackets);
                        } catch (Exception ex) {
                            GPMLogger.e("System error while get traffic stats");
                        }
                    }
                }
            }
            count++;

            try {
                // The loop has no exit condition; an interrupt only cuts this sleep short.
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
        }
    }

    /**
     * The flag is set before the release, so the woken thread re-checks and sees true.
     */
    public void markLevel() {
        mIsLevelEnabled = true;
        mLevelMarkSem.release();
    }

    /**
     * Releases nothing. The thread finishes its current iteration and blocks at the next level
     * check.
     */
    public void markLevelFin() {
        mIsLevelEnabled = false;
    }

    public void markLevelPause() {
        markLevelFin();
    }

    public void markLevelContinue() {
        markLevel();
    }

    /**
     * Takes effect at the next PSS sample, where it is passed to MemInfoFetcher.
     */
    public void setEglPssEnable(boolean enable) {
        mEglPssEnable = enable;
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        if (mIsBackgroud) {
            mIsBackgroud = false;
            mFbSem.release();
        }
    }

    @Override
    public void onDestroy() {
        // do nothing
    }

    /**
     * Returns 0 until the first PSS sample of run().
     */
    public int getSceneMaxPss() {
        return maxPSS;
    }
}
