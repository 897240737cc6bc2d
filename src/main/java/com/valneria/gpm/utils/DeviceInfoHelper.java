/*
 * Gathers device, app, CPU, memory, storage and GPU facts on Android and hands them to native code
 * through GPMNativeHelper. The constructor drives everything. It first fills the annotated public
 * fields from MinoMex by reflection, along with locale, storage, SDK and ABI values. It then reads
 * package versions, GPU info and /proc and /sys data, and ends with one initNativeDeviceInfo call
 * followed by nativeSetEngineInfo. The static helpers parse /proc and /sys files and need no
 * instance; getCpuFreq keeps its result in a static pair shared by all instances. Most failures
 * are swallowed and become sentinel values such as "", 0, -1, "NA" or "N/A".
 */
package com.valneria.gpm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.share.TGPAHelper;
import com.minomex.tdm.MinoMex;
import com.minomex.tdm.device.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DeviceInfoHelper
{
    /**
     * Selects which cpufreq file getTargetCpuFreq reads: MIN picks cpuinfo_min_freq and MAX picks
     * cpuinfo_max_freq.
     */
    enum CPU_FREQ
    {
        MIN,
        MAX,
    }

    public  @DeviceAnnotation("AndroidID") String mAndroidId      = "";
    public  String mBrand          = "";
    public  String mModel          = "";
    public  String mBundleId       = "";
    public  long   mCpuCore        = 0;
    public  long   mMaxCpuFreq     = 0;
    public  String mCpuName        = "";
    public  String mSysVersion     = "";
    /**
     * Set from getMemoryinMB, so it holds megabytes; it can be -1 when /proc/meminfo cannot be
     * parsed.
     */
    public  long   mTotalMem       = 0;
    public  @DeviceAnnotation("DeviceID") String mDeviceId       = "";
    public  @DeviceAnnotation("MacAddr") String mMacAddr         = "";
    public  @DeviceAnnotation("UUID") String mUUID             = "";
    public  @DeviceAnnotation("QIMEI") String mQIMEI            = "";
    /**
     * Private fields are never reached by the annotation loop, which scans only public fields;
     * initDeviceInfo and the constructor assign these directly.
     */
    private String mCountry        = "";
    private String mTimeZone       = "";
    public  String mGfxVendor      = "";
    public  String mGfxRenderer    = "";
    public  String mGfxVersion     = "";
    private String mAbi            = "";
    private String mTGPAXid        = "";
    public  String mAppDistVersion = "";
    public  String mEngineVersion  = "";
    private String mSoc            = "";
    public  String mExtDir         = "";


    private Context mContext = null;
    public int mAppBuildVersion;
    /**
     * Its type is primitive long, so initDeviceInfo fills it from getTDMValueLong rather than the
     * string path.
     */
    public @DeviceAnnotation("TotalSpace")long mTotalSpace;

    /**
     * Storage sizes in MB, narrowed from long to int. The internal pair comes from
     * GetInternalFlashSz; the external pair is set to zero in initDeviceInfo.
     */
    private int mEfSz;
    private int mEfAvailableSz;
    private int mIfSz;
    private int mIfAvailableSz;

    public int mOsSDKLevel;

    /**
     * A value of (-1, -1) means no frequencies have been measured yet. getCpuFreq returns the
     * cached pair only when both sides are positive.
     */
    private static Pair<Float, Float>sCPUFreqPair = new Pair<> (-1.f, -1.f);

    /**
     * All collection runs inside one try block. An exception at any step skips every later step,
     * including both native calls, and fields not yet assigned keep their defaults.
     */
    public DeviceInfoHelper(Context context, String engineVersion) {
        this.mContext = context;


            try {
                // Must run first: it sets mAbi, mOsSDKLevel, mCountry, mTimeZone and the internal
                // flash sizes, which initNativeDeviceInfo reads further down.
                initDeviceInfo();
                mTGPAXid        = TGPAHelper.getXid();
                final Pair<String,Integer> appVersionPair = getPkgVersionInfo(this.mContext);
                mAppDistVersion = appVersionPair.getLeft();
                mAppBuildVersion = appVersionPair.getRight();

                mEngineVersion = engineVersion;

                // GPU info is fetched again here, after initDeviceInfo already set these three
                // fields, so these later values are the ones passed on.
                final EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(
                    mContext, true);
                mGfxVendor      = gpuInfo.getVendor();
                mGfxRenderer    = gpuInfo.getRender();
                mGfxVersion     = gpuInfo.getVersion();

                // mSoc and mCpuName both come from getHardwareInfo, so each /proc/cpuinfo scan
                // gives the same text.
                mSoc = getHardwareInfo();
                GPMLogger.d("SOC: " + mSoc);

                mTotalMem = getMemoryinMB();
                try {
                    File extDir = this.mContext.getExternalFilesDir("");
                    if (extDir != null) {
                        mExtDir = extDir.getPath();
                    }
                }
                catch (Exception e) {
                    GPMLogger.e("get external path error");
                    mExtDir = "";
                }

                mBrand = Build.MANUFACTURER;
                mModel = Build.MODEL;

                mBundleId = context.getPackageName();
                // getCpuCoreNum can return -1, and the cast below then passes -1 as the core
                // count, so getCpuFreq's loop does not run.
                mCpuCore = getCpuCoreNum();

                // The left side of the pair is a float in GHz that is truncated to long here. For
                // example, 2.85 becomes 2.
                mMaxCpuFreq = getCpuFreq((int)mCpuCore).getLeft().longValue();
                mCpuName = getHardwareInfo();

                mSysVersion = Build.VERSION.RELEASE;

                // Every argument must already be set by this point. The int casts narrow mCpuCore,
                // mTotalMem and mMaxCpuFreq to fit the native signature.
                GPMNativeHelper.initNativeDeviceInfo(
                    mMacAddr,
                    mDeviceId,
                    mBrand,
                    mModel,
                    mAbi,
                    mGfxVendor,
                    mGfxRenderer,
                    mGfxVersion,
                    (int)mCpuCore,
                    (int)mTotalMem,
                    (int)mMaxCpuFreq,
                    0,
                    mOsSDKLevel,
                    mSysVersion,
                    mDeviceId,
                    mSoc,
                    mIfSz,
                    mIfAvailableSz,
                    mEfSz,
                    mEfAvailableSz,
                    mCountry,
                    mTimeZone,
                    mTGPAXid,
                    mQIMEI,
                    mEngineVersion,
                    mExtDir);

                // Pushes the GPU strings again together with renderer details from the
                // EngineMetaInfoHandler singleton. Its booleans are sent as 1 or 0.
                EngineMetaInfoHandler engineMetaInfo  = EngineMetaInfoHandler.getEngineMetaInfo();
                GPMNativeHelper.nativeSetEngineInfo(
                    mGfxVendor,
                    mGfxRenderer,
                    mGfxVersion,
                    engineMetaInfo.getEngineVersion(),
                    engineMetaInfo.getGraphicApi(),
                    engineMetaInfo.getGraphicMemInfo(),
                    engineMetaInfo.isGraphicMT() ? 1 : 0,
                    engineMetaInfo.getSupportRenderTargetCount(),
                    engineMetaInfo.isOpenGLES() ? 1 : 0);

            } catch (Exception e) {
                // Only the message is logged; whatever fields were assigned before the failure
                // stay as they are.
                GPMLogger.e("init error: " + e.getMessage());
            }
    }

    /**
     * MinoMex status 0 or 1 counts as a usable value, and the value is cast to String. Any other
     * status gives "".
     */
    private String getTDMValueString(String namekey) {
        DeviceInfo deviceInfo = MinoMex.getInstance().getStringDeviceInfo(namekey);
        if (deviceInfo.status == 0 || deviceInfo.status == 1) {
            return (String) deviceInfo.value;
        } else {
            return "";
        }
    }

    /**
     * Same status rule as the string variant; the value is unboxed from Long, and any other status
     * gives 0.
     */
    private long getTDMValueLong(String namekey) {
        DeviceInfo deviceInfo = MinoMex.getInstance().getLongDeviceInfo(namekey);
        if (deviceInfo.status == 0 || deviceInfo.status == 1) {
            return (Long) deviceInfo.value;
        } else {
            return 0;
        }
    }

    /**
     * From API 21 on, every supported ABI is joined with no separator, for example
     * "arm64-v8aarmeabi-v7a". Older releases report only the single CPU_ABI.
     */
    @SuppressLint("NewApi")
    private static String getCpuABI() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            StringBuffer sb = new StringBuffer();
            final String[] abis = Build.SUPPORTED_ABIS;
            // "na" is returned only when the supported-ABI array itself is null.
            if (abis == null) return "na";

            for (int a = 0; a < abis.length; a++) {
                sb.append(abis[a]);
            }
            return sb.toString();

        } else {
            return Build.CPU_ABI;
        }
    }

    /**
     * getFields() returns public fields only, so the annotation has no effect on private fields. A
     * primitive "long" type gets a MinoMex long, and every other type gets a string. Each
     * value is queried twice: once to set it and once to log it.
     */
    private void initDeviceInfo()
    {
        // Fill every public field tagged with @DeviceAnnotation from MinoMex
        for (Field m : DeviceInfoHelper.class.getFields()) {
            if (m.isAnnotationPresent(DeviceAnnotation.class)) {
                DeviceAnnotation deviceAnn = m.getAnnotation(DeviceAnnotation.class);
                final String namekey = deviceAnn.value();
                final String typeName = m.getType().getName();

                try {
                    final String FLAG_LONG = "long";
                    if (typeName.equals(FLAG_LONG)) {
                        m.set(this, getTDMValueLong(namekey));
                        GPMLogger.d(namekey + "  " + getTDMValueLong(namekey));
                    } else {
                        m.set(this, getTDMValueString(namekey));
                        GPMLogger.d(namekey + "  " + getTDMValueString(namekey));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    GPMLogger.e(e, "Dynamic set value failed: " + m.getName());
                }
            }
        }

        // Country and short time-zone name come from the JVM defaults; null is turned into "" so
        // the native call never receives null for them.
        mCountry = Locale.getDefault().getCountry();
        if (mCountry == null)
        {
            mCountry = "";
        }
        mTimeZone= TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        if (mTimeZone == null)
        {
            mTimeZone = "";
        }
        // Both values are in MB and are narrowed to int.
        Pair<Long, Long> internalFlashMem = GetInternalFlashSz(mContext);
        mIfSz = internalFlashMem.getLeft().intValue();
        mIfAvailableSz = internalFlashMem.getRight().intValue();
        // External flash is not measured on this path, so both external sizes are sent as zero.
        mEfSz= 0;
        mEfAvailableSz = 0;
        mOsSDKLevel = android.os.Build.VERSION.SDK_INT;
        mAbi        = getCpuABI();
        final EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(
            mContext, true);
        mGfxVendor      = gpuInfo.getVendor();
        mGfxRenderer    = gpuInfo.getRender();
        mGfxVersion     = gpuInfo.getVersion();
    }

    /**
     * Returns (total, available) in MB, or (0, 0) for a null path. Block size times block count
     * gives bytes, and shifting right by 20 converts to MB.
     */
    @SuppressLint("NewApi")
    private static Pair<Long, Long> getPathSz(File inPath) {
        if (inPath == null) {
            return new Pair<>(0L, 0L);
        }
        final String path = inPath.getPath();

        final StatFs stat                 = new StatFs(path);
        long totalSizeByte = 0;
        long blockCounts = 0;
        long availableBlocks = 0;
        // The long getters arrive in API 18; older releases use the int getters, and their results
        // are widened to long before the multiplication.
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            totalSizeByte = stat.getBlockSizeLong();
            blockCounts = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            totalSizeByte = stat.getBlockSize();
            blockCounts = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();      
        }

        // Worked example: a block size of 4096 with 1,000,000 blocks is 4,096,000,000 bytes, and
        // shifting right by 20 gives 3906 MB.
        long availableByte      = (availableBlocks * totalSizeByte);
        Long availableSz      = availableByte >> 20; //MB
        Long totalSz     = (blockCounts * totalSizeByte) >> 20; //MB

        return new Pair<>(totalSz, availableSz);
    }

    /**
     * Returns true at the first /proc/mounts line that mentions vfat or /mnt and also
     * /dev/block/vold. Lines for secure, asec, obb, device-mapper or tmpfs mounts do not count.
     * Returns false if no line matches or the file cannot be read.
     */
    private boolean checkMountStat() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            while ((line = reader.readLine()) != null) {
                if ((line.contains("vfat") || line.contains("/mnt"))
                        && (line.contains("/dev/block/vold")
                        && (!line.contains("/mnt/secure"))
                        && (!line.contains("/mnt/asec"))
                        && (!line.contains("/mnt/obb"))
                        && (!line.contains("/dev/mapper"))
                        && (!line.contains("tmpfs")))) {
                    return true;
                }
            }
            return false;
        } catch (Exception mE) {
            GPMLogger.e("checkMountStat1" + mE.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException mE) {
                    GPMLogger.e("checkMountStat2" + mE.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Uses reflection to call StorageManager.getVolumeList and returns the path of the first
     * volume whose isRemovable is true. Returns null when nothing removable is found or one of the
     * four caught reflection exceptions occurs.
     */
    private String getExtendedMemoryPath(Context ctx)
    {
        StorageManager storageManager = (StorageManager)ctx.getSystemService(Context.STORAGE_SERVICE);
        if(null == storageManager)
        {
            return null;
        }
        try
        {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            if(null == storageVolumeClazz)
            {
                return null;
            }

            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method ends up in the catch blocks below.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            if(null == getVolumeList)
            {
                return null;
            }

            Method getPath = storageVolumeClazz.getMethod("getPath");
            if(null == getPath)
            {
                return null;
            }

            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            if(null == isRemovable)
            {
                return null;
            }

            Object result = getVolumeList.invoke(storageManager);
            if(null == result)
            {
                return null;
            }
            // The volume list is handled through java.lang.reflect.Array, so the element type
            // never has to be named at compile time.
            final int length = Array.getLength(result);
            for(int i = 0; i < length; i++)
            {
                Object storageVolumeElement = Array.get(result, i);
                if(null == storageVolumeElement)
                {
                    continue;
                }
                Object resPath = getPath.invoke(storageVolumeElement);
                Object resRemovable = isRemovable.invoke(storageVolumeElement);
                if(null == resPath || resRemovable == null)
                {
                    continue;
                }

                String path = String.valueOf(resPath);
                // The boxed result is turned into text and parsed back, so only the text "true"
                // (in any letter case) counts as removable.
                boolean removable = Boolean.parseBoolean(String.valueOf(resRemovable));
                if(removable)
                {
                    return path;
                }
            }
        }

        catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Distinct sentinels show where it stopped: (1, 1) means no matching mount line, (2, 2) means
     * no removable volume path, and (3, 3) means the File could not be built. Otherwise it returns
     * (total, available) in MB from getPathSz.
     */
    public Pair<Long, Long> getExternalFlashSz(Context ctx) {
        if (!checkMountStat()) {
            return new Pair<>(1L, 1L);
        }
        final String extDir = getExtendedMemoryPath(ctx);
        if (extDir == null) {
            return new Pair<>(2L, 2L);
        }
        GPMLogger.d("ExternalFlashSz is :" + extDir);
        File extFile;
        try {
            extFile = new File(extDir);
        } catch (Exception mE) {
            GPMLogger.e("ExternalMem error: " + mE.getMessage());
            return new Pair<>(3L, 3L);
        }
        return getPathSz(extFile);
    }

    /**
     * Instance wrapper around the static getInternalFlashSz, used by initDeviceInfo.
     */
    @SuppressLint("NewApi")
    public Pair<Long, Long> GetInternalFlashSz(Context context) {
        return getInternalFlashSz(context);
    }

    @SuppressLint("NewApi")
    public static Pair<Long, Long> getInternalFlashSz(Context context) {

        // Measures the Android data directory; the result is (total, available) in MB via
        // getPathSz.
        final File extFileDir = Environment.getDataDirectory();
        if (extFileDir == null) {
            new Pair<>(0L, 0L);
        }
        return getPathSz(extFileDir);
    }

    /**
     * Returns (versionName, versionCode) for this app's own package, with 0 passed as the flags.
     */
    public static Pair<String, Integer> getPkgVersionInfo(Context context){
        if (context == null || context.getApplicationInfo() == null)
        {
            // ("N/A", -1) is the fallback for a null context, missing application info, missing
            // package manager, lookup failure or a null versionName.
            return new Pair<> ("N/A", -1);
        }
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return new Pair<> ("N/A", -1) ;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo != null && packageInfo.versionName != null) {
            return new Pair<> (packageInfo.versionName, packageInfo.versionCode);
        } else {
            return new Pair<> ("N/A", -1) ;
        }
    }

    /**
     * Returns false when the WifiManager cannot be obtained. Otherwise it returns the manager's
     * report of 5 GHz band support, not whether Wi-Fi is switched on.
     */
    public static boolean isWifiEnable5GHz(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    public void setEngineVersion(String engineVersion) {
        mEngineVersion = engineVersion;
    }


    public static boolean isArch86()
    {
        // Because getCpuABI joins all supported ABIs, this is true when "x86" appears anywhere in
        // the list, which covers both x86 and x86_64.
        final String cpuABIName = getCpuABI().toLowerCase();

        return cpuABIName.contains("x86");
    }

    /**
     * The pattern accepts one or more digits, so cpu0 and every higher-numbered core are counted.
     * It returns -1 if the directory cannot be listed.
     */
    public static int getCpuCoreNum() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            //Return the number of cores (virtual CPU devices)
            if (files != null) {
                // For example, cpu0 through cpu7 give 8, while entries such as cpufreq and cpuidle
                // fail the pattern and are not counted.
                return files.length;
            } else {
                return -1;
            }
        } catch(Exception e) {
            return -1;
        }
    }

    /**
     * Returns the lowercased text after the colon on the first /proc/cpuinfo line containing
     * "Hardware", with a fixed vendor prefix removed. Returns "NA" when that line is missing or
     * empty, and "N/A" when reading throws.
     */
    public static String getHardwareInfo() {

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 8192);

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String hardwareLine = line;
                    // Only all[1] is used, so a line like "Hardware : Foo Bar" yields "foo bar".
                    String[] all = hardwareLine.split(":");
                    if (all == null || all.length < 2)
                    {
                        return "NA";
                    }

                    if (all[1]  == null) {
                        return "NA";
                    }

                    // Locale.ENGLISH keeps lowercasing the same whatever the device locale is.
                    final String hardwareName = all[1].trim().toLowerCase(Locale.ENGLISH);

                    final String QUALCOMM_PREFIX = "qualcomm technologies, inc ";
                    // When the name starts with the prefix, only the trimmed rest is returned. A
                    // name that is just the prefix, or has nothing after it, gives "NA".
                    if (hardwareName.startsWith(QUALCOMM_PREFIX)) {
                        if (hardwareName.length() > QUALCOMM_PREFIX.length()) {
                            final String ret =hardwareName.substring(QUALCOMM_PREFIX.length()).trim();
                            if (ret == null || ret.length() == 0) {
                                return "NA";
                            } else {
                                return ret;
                            }
                        } else {
                            return "NA";
                        }
                    } else {
                        return hardwareName;
                    }
                }
            }
            return "NA";
        } catch (Exception e) {
            return "N/A";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException mE) {
                    mE.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns (max, min) frequencies across cores in GHz and caches them in sCPUFreqPair. Cores
     * whose reading is 0.1 or less, including failed reads of -1, are ignored.
     */
    static Pair<Float, Float> getCpuFreq(int nCores) {
        if ((sCPUFreqPair.getLeft() > 0) && (sCPUFreqPair.getRight() > 0)) {
            return sCPUFreqPair;
        }

        // min starts at 10 and max at 0. If no core gives a usable reading, the result is (0, 10),
        // and because its left side is not positive it is recomputed on the next call.
        float min = 10.f;
        float max   = 0.f;
        for (int i = 0; i < nCores; i++) {
            final float tmpMin = getTargetCpuFreq(i, CPU_FREQ.MAX);
            if (tmpMin > 0.1f) {
                min = Math.min(min, tmpMin);
            }

            if (tmpMin > 0.1f) {
                max = Math.max(max, tmpMin);
            }
        }

        GPMLogger.i("FREQ: " + min +"  " + max);

        final Pair<Float, Float> res = new Pair<>(max, min);
        sCPUFreqPair = res;

        return res;
    }

    /**
     * Reads the first line of one core's cpufreq file and scales it down by a million. It returns
     * 0 for an empty or missing line and -1 on an I/O or number-format error.
     */
    private static float getTargetCpuFreq(int core, CPU_FREQ freq) {
        String filePath;
        if (freq == CPU_FREQ.MIN) {
            filePath = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_min_freq";
        } else if (freq == CPU_FREQ.MAX) {
            filePath = "/sys/devices/system/cpu/cpu" + core + "/cpufreq/cpuinfo_max_freq";
        } else {
            return -1.f;
        }

        float retFreq = 0.f;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            if (null != line) {
                line = line.trim();
                if (!"".equals(line.trim())) {
                    // Worked example: a line of 2841600 becomes 2.8416, and scale 2 with
                    // RoundingMode.UP makes it 2.85.
                    retFreq = Float.parseFloat(line.trim()) / 1000000L; //GHz
                    BigDecimal b = new BigDecimal(retFreq );
                    retFreq = b.setScale(2, RoundingMode.UP).floatValue();
                }
            }
        } catch (IOException e) {
            retFreq = -1.f;
        } catch (NumberFormatException nfe) {
            retFreq = -1.f;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException mE) {
                }
            }

        }

        return retFreq;
    }

    /**
     * Returns the value on the first line of /proc/meminfo, divided by 1024 through a shift of 10.
     * It returns 0 when the file is empty and -1 on any parse or read error.
     */
    public static int getMemoryinMB()
    {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = reader.readLine();
            if (null == line) {
                return 0;
            }

            // Splitting "MemTotal:  7823456 kB" on whitespace gives ["MemTotal:", "7823456",
            // "kB"]; 7823456 shifted right by 10 gives 7640.
            String[] memInfo = line.split("\\s+");
            if (memInfo == null || memInfo.length < 1) {
                return -1;
            }

            final int mem = Integer.valueOf(memInfo[1]).intValue();
            return mem >> 10;
        } catch (Exception e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
