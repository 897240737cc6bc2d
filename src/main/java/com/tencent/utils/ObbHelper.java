/*
 * Locates the app's main and patch expansion (OBB) files under external storage, reports their
 * presence, size, modification time and MD5, compares those hashes with values bundled in the
 * app's assets, and starts background extraction of them. init must run first: it stores the
 * Activity, builds both paths from the package name and long version code, and loads the
 * comma-separated config list that IsContainsOBBDLSOConfig and the disk-space estimate use. A
 * native-library path copies a .so into the private nativelibs directory after MD5 comparison.
 * Separate helpers probe the CPU type through system properties, /proc/cpuinfo and the ELF header
 * of libc. All state is static and shared by every caller.
 */
package com.tencent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public  class ObbHelper {
   /**
    * Set by init and read by most methods for the package name, assets, class loader or private
    * directories; IsObbExisted and getString check it for null first.
    */
   public static Activity sActivity;
   /**
    * Path of the form <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb;
    * stays null if init throws before building it.
    */
   public static String obbPathMain;
   public static String obbPathPatch;
   /**
    * Entries of the obbdlsoconfig asset split on commas; null until init has run.
    */
   private static String[] obbDLSOConfigList;
   /**
    * Full 64-bit version code from PackageInfo; it is the value embedded in both OBB file names.
    */
   private static long longVersionCode;

   public static int progress = 0;

   private static final String TAG = "ObbHelper";
   private static boolean LOGENABLE;
   /**
    * Set at the end of init even when path construction threw, so a second init call returns at
    * once and never retries.
    */
   private static boolean isInit = false;

   public static boolean GetIsOBBMode(){
      return isInit;
   }

   public static void init(Object obj){
      if(isInit){
         return;
      }
      // A non-Activity argument makes this cast throw before any static state is changed.
      sActivity = (Activity)obj;
      Log.e("obblolm",obj.toString());
      int versionCode = 0;
      // Any failure in package lookup or path building is only logged; init still continues to the
      // config load and marks itself done.
      try {
         versionCode = initVersionCodeAndroidP(sActivity.getPackageManager().getPackageInfo(sActivity.getPackageName(), 0));
         // Example: package com.example.game with version code 42 gives
         // .../Android/obb/com.example.game/main.42.com.example.game.obb.
         obbPathMain =Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"+sActivity.getPackageName()+File.separator+"main." +longVersionCode +"." + sActivity.getPackageName() + ".obb";
         File obbMainFile = new File(obbPathMain);
         obbMainFile.exists();
         obbPathPatch =Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/obb/"+sActivity.getPackageName()+File.separator+"patch." + longVersionCode +"." + sActivity.getPackageName() + ".obb";
         File obbPatchFile = new File(obbPathPatch);
         obbPatchFile.exists();
      }catch (Exception e){
         Log.v("obblolm",e.toString());
      }

      Log.v("obblolm",obbPathMain + " ::: " + obbPathPatch + " ::: " + versionCode + " " + longVersionCode);
      // Must follow the sActivity assignment, because getString reads the asset through it and
      // returns "" when it is null.
      initOBBDLSOConfig();
      isInit = true;
   }
   private static void initOBBDLSOConfig(){
      String obbdlsoconfig = getString("obbdlsoconfig");
      Log.v("obblolm","obbdlsoconfig: " + obbdlsoconfig);
      // A missing or unreadable asset yields "", so the list becomes a single empty entry that
      // matches only an empty query.
      obbDLSOConfigList = obbdlsoconfig.split(",");
   }
   private static int initVersionCodeAndroidP(PackageInfo pInfo){
      longVersionCode = pInfo.getLongVersionCode();
      return (int)longVersionCode;
   }


   /**
    * Substring test in the direction entry.contains(argument): an entry "lib/arm64/libfoo.so"
    * matches the argument "libfoo.so". Returns false before init.
    */
   public static boolean IsContainsOBBDLSOConfig(String config){
      if(obbDLSOConfigList != null){
         for(int i=0,l=obbDLSOConfigList.length; i < l; i++){
            if(obbDLSOConfigList[i].contains(config)){
               return true;
            }
         }
      }
      return false;
   }

   /**
    * The Context argument is ignored; the path cached by init is returned as is.
    */
   public static String getObbFilePath(Context c){
      return obbPathMain;
   }

   public static String getPatchObbFilePath(Context c){
      return obbPathPatch;
   }

   /**
    * The main file must exist in every case; the patch file is checked only when patch is true.
    */
   public static boolean IsObbExisted(boolean patch) {
      if (sActivity == null) return false;
      final String obbFilePath = getObbFilePath(sActivity);
      File obbFile = new File(obbFilePath);
      if (!obbFile.exists()) {
         return false;
      }
      if (patch) {
         final String obbPatchFilePath = getPatchObbFilePath(sActivity);
         File obbPatchFile = new File(obbPatchFilePath);
         if (!obbPatchFile.exists()) {
            return false;
         }
      }
         return true;
   }


   /**
    * Validates the files, then hands off to a background thread and returns before extraction
    * finishes; the listener is null, so no progress or result callbacks are delivered.
    */
   public static void UnZipFileObb(String dstFolderPath, boolean isPatch){
      Log.d("obblolm", "unZipObb : dstFolderPath=" + dstFolderPath);
      final String obbFilePath = getObbFilePath(sActivity);
      if (obbFilePath == null) {
         Log.d("obblolm", "unZipObb error : obbFilePath == null");
         return;
      }
      File obbFile = new File(obbFilePath);
      if (!obbFile.exists()) {
         Log.d("obblolm", "unZipObb error : !obbFile.exists()");
         return;
      }
      if (isPatch) {
         final String obbPatchFilePath = getPatchObbFilePath(sActivity);
         if (obbPatchFilePath == null) {
            Log.d("obblolm", "unZipObb error : obbPatchFilePath == null");
            return;
         }
         File obbPatchFile = new File(obbPatchFilePath);
         if (!obbPatchFile.exists()) {
            Log.d("obblolm", "unZipObb error : !obbPatchFile.exists()");
            return;
         }
            // The main OBB is always first in the array, with the patch after it.
            UnZipFile(new String[]{obbFilePath, obbPatchFilePath}, dstFolderPath, null);
      } else {
            UnZipFile(new String[]{obbFilePath}, dstFolderPath,null);
      }
   }

   /**
    * Only creates and starts the thread; callers that need progress or completion must supply
    * their own ZipListener here.
    */
   public  static void UnZipFile(String[] zipFilePaths, String dstFolderPath, ZipListener zipListener){
      UnZipObbThread unzipThread = new UnZipObbThread(zipFilePaths,  dstFolderPath, zipListener);
      unzipThread.start();
   }

   /**
    * Streams the file through MD5 in 1 KB chunks; returns null for a non-file or any I/O or
    * algorithm error, and the finally block closes the stream even if a read throws.
    */
   private static String getFileMD5(File file) {
      String md5 = null;
      try {
         if (!file.isFile()) {
            return null;
         }
         MessageDigest digest = null;
         FileInputStream in = null;
         byte buffer[] = new byte[1024];
         int len;
         digest = MessageDigest.getInstance("MD5");
         in = new FileInputStream(file);
         try {
            while ((len = in.read(buffer, 0, 1024)) != -1) {
               digest.update(buffer, 0, len);
            }
         } finally {
            in.close();
         }
         // Signum 1 makes the digest an unsigned number, but toString(16) drops leading zeros: a
         // digest starting with byte 0x0A prints 31 hex digits, which addZeroForNum pads back to
         // 32.
         BigInteger bigInt = new BigInteger(1, digest.digest());
         md5 = bigInt.toString(16);
         md5 = addZeroForNum(md5, 32);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
      return md5;
   }


   /**
    * Left-pads with '0' one character per pass until the length reaches strLength; input already
    * that long is returned unchanged, e.g. ("abc", 5) gives "00abc".
    */
   private static String addZeroForNum(String str, int strLength) {
      int len = str.length();
      if (len < strLength) {
         while (len < strLength) {
            StringBuffer sb = new StringBuffer();
            sb.append("0").append(str);
            str = sb.toString();
            len = str.length();
         }
      }
      return str;
   }


   /**
    * Null when the main OBB is missing or unreadable, which never equals the bundled hash text.
    */
   public static String GetObbHash() {
      String path = getObbFilePath(sActivity);
      File file = new File(path);
      return getFileMD5(file);
   }

   public static String GetPatchObbHash() {
      String path = getPatchObbFilePath(sActivity);
      File file = new File(path);
      return getFileMD5(file);
   }

   /**
    * The obbconfig asset holds either one hash for the main OBB or "mainHash,patchHash"; the patch
    * file is hashed only in the comma form.
    */
   public static boolean IsObbHashMatched(){
      Log.v("obblolm","IsObbHashMatched");
      String obbHash = GetObbHash();

      String internalApkObbHash = getString("obbconfig");
      // Example: "aaa,bbb" gives commaIndex 3, so the main hash is "aaa" and the patch hash is
      // "bbb"; both must match for true.
      if(internalApkObbHash.contains(",")){
         int commaIndex =internalApkObbHash.indexOf(",");
         String originObbHash = internalApkObbHash.substring(0,commaIndex);;
         String originPatchHash = internalApkObbHash.substring(commaIndex +1);;
         String patchHash = GetPatchObbHash();
         if (!originObbHash.equals(obbHash) || !originPatchHash.equals(patchHash)) {
            return  false;
         }
      } else {
         Log.v("obblolm","obbHash " + obbHash);
         Log.v("obblolm","internalApkObbHash " + internalApkObbHash);
         // A null hash from a missing main OBB makes equals return false.
         if(!internalApkObbHash.equals(obbHash)){
            return false;
         }
      }
      return true;
   }
   /**
    * Reads a whole asset into a buffer sized by available(), looping until that many bytes are
    * read or the stream ends, then decodes it as UTF-8. Returns "" when sActivity is null, the
    * asset cannot be opened, or decoding fails.
    */
   private static  String getString(String path) {
      InputStream in = null;
      byte[] data = null;
      if (sActivity != null) {
         try {
            in = sActivity.getAssets().open(path);
            int len = in.available();
            data = new byte[len];
            int off = 0;
            int n;
            while (off < len && (n = in.read(data, off, len - off)) != -1) {
               off += n;
            }
         } catch (Exception e) {
            Log.v("obblolm", e.toString());
         } finally {
            if (in != null) {
               try {
                  in.close();
               } catch (Exception e) {
                  Log.v("obblolm", e.toString());
               }
            }
         }
      }
      if (data != null) {
         try {
            String text = new String(data, "utf-8");
            return text;
         } catch (Exception e) {
            Log.v("obblolm", e.toString());
         }
      }
      return "";
   }



   public static void DoFECopy(String path){

      // Target is libFEProj.so directly inside the app's OBB directory; the boolean from Copy is
      // not checked.
      String dstLibPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"+sActivity.getPackageName()+"/libFEProj.so";
      File targetLib = new File(dstLibPath);
      Copy(new File(path), targetLib);

      return ;

   }

   /**
    * Name passed to getDir, which places the directory under the app's private data with an "app_"
    * prefix.
    */
   public final static String NativeLibDir = "nativelibs";

   // 尝试安装nativeLibDir目录
   public static boolean installNativeDir() {

      // 设置libs存放目录
      File appLibDir = sActivity.getDir(NativeLibDir, Context.MODE_PRIVATE);
      if (!appLibDir.exists()) {
         appLibDir.mkdirs();
      }
      Log.i("copyObbSo", "appLibDir = " + appLibDir.getAbsolutePath());
      try {
         // Hands the class loader and directory to RetroLoadLibrary; any Throwable it raises,
         // including Errors, is caught and reported as false.
         RetroLoadLibrary.installNativeLibraryPath(
                 sActivity.getClassLoader(), appLibDir);
         Log.i("copyObbSo", "installNativeDir success!!!!!!");
         return true;
      } catch (Throwable e) {
         Log.i("copyObbSo", "installNativeDir failed!!!!!!");
         e.printStackTrace();
      }
      return false;
   }

   /**
    * 将指定的库文件拷贝到应用的nativelibs目录
    *
    * @param external_lib_path 外部存储文件目录
    * @return 拷贝后的库文件路径，失败时为空字符串
    */
   public static String copyObbSo(String external_lib_path) {
      // Null or empty input returns "" before sActivity is touched.
      if (external_lib_path == null || external_lib_path.length() == 0) {
         Log.i("copyObbSo", "copyObbSo soFilePath wrong !!");
         return "";
      }

      File file = new File(external_lib_path);
      final  boolean isExist = file.exists();

      String fileMD5 = null;
      if (isExist) {
         // A missing source file or an empty MD5 result both end in "" just below.
         fileMD5 = MD5Utils.getMD5(file);
      }

      if (!isExist) {
         Log.e(TAG, "copyObbSo Failed, library dose NOT exist.");
         return "";
      }
      if (fileMD5 == null || fileMD5.isEmpty()) {
         Log.e(TAG, "copyObbSo Failed, Invalid fileMD5.");
         return "";
      }

      // 获取应用libs存放目录
      File libDir = sActivity.getDir(NativeLibDir, Context.MODE_PRIVATE);
      // 真实的库文件放置在libDir中
      File appLibFile = new File(libDir.getAbsolutePath() + File.separator +  file.getName());

      // The destination keeps the source file name inside nativelibs; an existing copy is hashed
      // so it can be reused.
      String appLibFileMD5 = null;
      final boolean isAppLibFileExists = appLibFile.exists();
      if (isAppLibFileExists) {
         appLibFileMD5 = MD5Utils.getMD5(appLibFile);
      }

      if (!isExist) {
         Log.e(TAG, "copyObbSo Failed, path is " + external_lib_path);
         return "";
      }

      // The existing copy is returned only when it exists, has the same length and has a non-empty
      // MD5 equal to the source's; any failed check falls through to a fresh copy.
      if (!isAppLibFileExists) {
         Log.e(TAG, "isAppLibFileExists == false");
      } else if (file.length() != appLibFile.length()) {
         Log.e(TAG, "file.length() != appLibFile.length()");
      } else if (appLibFileMD5 == null || appLibFileMD5.isEmpty()) {
         Log.e(TAG, "appLibFileMD5 == null || appLibFileMD5.isEmpty()");
      } else if (!appLibFileMD5.equals(fileMD5)) {
         Log.e(TAG, "appLibFileMD5.equals(fileMD5) == false");
      } else {
         // 避免重复拷贝
         Log.d(TAG, String.format("loadFromSdCard file=%s, md5=%s.", appLibFile.getAbsolutePath(), appLibFileMD5));
         return appLibFile.getAbsolutePath();
      }

      if (isExist) {
         Log.d(TAG, String.format("copyObbSo copying library to app_libs, fileMD5=%s.", fileMD5));
         // Copy overwrites the destination, which is re-hashed afterwards; its path is returned
         // only when the new hash equals the source's, otherwise "" is returned and the copied
         // file is left in place.
         if (Copy(file, appLibFile)) {
            appLibFileMD5 = MD5Utils.getMD5(appLibFile);
            if (appLibFileMD5 == null || appLibFileMD5.isEmpty()) {
               Log.e(TAG, "copyObbSo Failed, copying library Failed, Invalid appLibFileMD5.");
               return "";
            } else if (appLibFileMD5.equals(fileMD5)) {
               Log.d(TAG, String.format("loadFromSdCard file=%s, md5=%s.", appLibFile.getAbsolutePath(), appLibFileMD5));
               return appLibFile.getAbsolutePath();
            } else {
               Log.e(TAG, String.format("copyObbSo Failed, copying library Failed, MD5 does NOT match, appLibFileMD5=%s.", appLibFileMD5));
            }
         } else {
            Log.e(TAG, "copyObbSo Failed, copying library Failed.");
         }
      }

      return "";
   }


   /**
    * System.loadLibrary takes the bare name without "lib" prefix or ".so" suffix, e.g. "foo" for
    * libfoo.so; UnsatisfiedLinkError is caught as a Throwable and gives false.
    */
   public static boolean loadNativeLibrary(String libXXX) {
      try {
         Log.i("copyObbSo", "copyObbSo loadNativeLibrary soName: " + libXXX);
         System.loadLibrary(libXXX);
         return true;
      } catch (Throwable e) {
         e.printStackTrace();
         Log.e("copyObbSo", "copyObbSo loadNativeLibrary Throwable!!!");
      }
      return false;
   }


   /**
    * Creates missing parent directories, then streams 1 KB chunks; try-with-resources closes both
    * streams, and any exception, including a null parent path, returns false.
    */
   private static boolean Copy(File oldFile, File newFile) {
      try {
         //如果文件夹不存在，则建立新文件夹
         File file = new File(newFile.getParent());
         if(!file.exists()){
            file.mkdirs();
         }
         try (FileInputStream fs = new FileInputStream(oldFile);
              FileOutputStream f = new FileOutputStream(newFile)) {

            byte[] buffer = new byte[1024];
            int length;
            while ( (length = fs.read(buffer)) > 0) {
               f.write(buffer, 0, length);
            }
         }
         return true;
      }
      catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }



   /**
    * Estimates the bytes extraction needs: for the main OBB only entries named in the config list,
    * for the patch every entry. A missing path or file returns true without checking the disk.
    */
   public static boolean IsDiskSpaceEnough(boolean patch) {
      final String mainObbFilePath = getObbFilePath(sActivity);
      if (mainObbFilePath == null) return true;
      File mainObbFile = new File(mainObbFilePath);
      if (!mainObbFile.exists()) return true;
      long zipSize = getZipTrueSize(mainObbFilePath, true);

      if (patch) {
         final String patchObbFilePath = getPatchObbFilePath(sActivity);
         if (patchObbFilePath == null) return true;
         File patchObbFile = new File(patchObbFilePath);
         if (!patchObbFile.exists()) return true;
         long zipSizePatch = getZipTrueSize(patchObbFilePath, false);
         zipSize = zipSize + zipSizePatch;
      }


      long diskSize = UnityAndroidReader.GetFreeDiskSpace();
      Log.d("obblolm", "disk " + diskSize + " " + zipSize);
      // The margin is 100 * 1024 * 1024 = 104,857,600 bytes: with 400 MB needed, free space must
      // exceed 500 MB.
      if (diskSize > zipSize + 100 * 1024 * 1024L) {
         return true;
      } else {
         return false;
      }
   }



   /**
    * 获取压缩文件中文件的真实大小
    */
   private static long getZipTrueSize(String filePath, boolean onlyConfig) {
      // Sums uncompressed entry sizes from the zip directory; an entry whose size is unknown
      // reports -1. If opening or iterating fails, the sum so far is returned.
      long size = 0;
      try (ZipFile f = new ZipFile(filePath)) {
         Enumeration e = f.entries();
         while (e.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) e.nextElement();
            String name = ze.getName();
            if (onlyConfig) {
               // Zip entry names are matched as substrings of the config entries, so only listed
               // files count toward the main OBB size.
               if (IsContainsOBBDLSOConfig(name)) {
                  size += ze.getSize();
               }
            } else {
               size += ze.getSize();
            }
         }
         return size;
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("obblolm", e.toString());
      }
      return size;
   }


   /**
    * Chooses the cached main or patch path and returns 0 when the file is missing or is a
    * directory.
    */
   public static long getFileSize(boolean isMainObb) {
      long fileLength = 0;
      String filePath = isMainObb ? obbPathMain : obbPathPatch;
      File file = new File(filePath);
      if (file != null && file.exists() && file.isFile()) {
         fileLength = file.length();
      }
      return fileLength;
   }

   public static long getLastChangeTime(boolean isMainObb) {
      long lastChangeTime = 0;
      String filePath = isMainObb ? obbPathMain : obbPathPatch;
      File file = new File(filePath);
      if (file != null && file.exists() && file.isFile()) {
         // Milliseconds since the epoch; 0 when the file is absent.
         lastChangeTime = file.lastModified();
      }
      return lastChangeTime;
   }




   /**
    * Callbacks for one extraction run, handed through UnZipFile to the extraction thread.
    */
   public interface ZipListener {
      public void zipStart();

      public void zipProgress(int progress);

      public void zipSuccess();

      public void zipFail();
   }


   /**
    * Reads ro.product.cpu.abi; values such as "x86" or "x86_64" give true.
    */
   public static boolean checkIfCPUx86() {
      StringBuilder cpuABIStringbuilder = new StringBuilder();
      final String key = "ro.product.cpu.abi";
      cpuABIStringbuilder.append(getSystemProperty(key, "arm"));
      final String currentCpu = cpuABIStringbuilder.toString();
      if (currentCpu.contains("x86")) {
         return true;
      } else {
         return false;
      }
   }

   public final static String CPU_ARCHITECTURE_TYPE_32 = "32";
   public final static String CPU_ARCHITECTURE_TYPE_64 = "64";
   private static final String CPU_ARCHITECTURE_KEY_64 = "ro.product.cpu.abilist64";
   /**
    * Three checks in order, and the first positive one wins: a non-empty ro.product.cpu.abilist64,
    * a first line of /proc/cpuinfo containing "arch64" in any case, then the ELF class of libc.
    * Otherwise it falls back to "32"; the Context is unused.
    */
   public static String getArchType(Context context) {
      // 解析方式一：
      Object prop = getSystemProperty(CPU_ARCHITECTURE_KEY_64, "");
      if (prop != null && prop.toString().length() > 0) {
         if (LOGENABLE) {
            Log.d("lgame", "CPU arch is 64bit");
         }
         return CPU_ARCHITECTURE_TYPE_64;
      }
      // 解析方式二：
      boolean isArm64 = isCPUInfo64();
      if (isArm64) {
         return CPU_ARCHITECTURE_TYPE_64;
      }
      // 解析方式三：
      isArm64 = isLibc64();
      if (isArm64) {
         return CPU_ARCHITECTURE_TYPE_64;
      } else {
         if (LOGENABLE) {
            Log.d("lgame", "return cpu DEFAULT 32bit!");
         }
         return CPU_ARCHITECTURE_TYPE_32;
      }
   }

   /**
    * Calls the hidden android.os.SystemProperties.get through reflection with "" as its default,
    * so a missing property yields "" on success; defaultValue is returned only when the reflective
    * call throws.
    */
   private static String getSystemProperty(String key, String defaultValue) {
      String ret = defaultValue;
      try {
         Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
         Method getString = systemPropertyClazz.getMethod("get",String.class, String.class);
         ret = (String) getString.invoke(systemPropertyClazz, key, "");
      } catch (Exception e) {
         if (LOGENABLE) {
            Log.d("getSystemProperty", "key = " + key + ", error = " + e.getMessage());
         }
      }
      if (LOGENABLE) {
         Log.d("getSystemProperty", key + " = " + ret);
      }
      return ret;
   }

   /**
    * Only the first line of /proc/cpuinfo is examined, so "AArch64" must appear there. Any error
    * gives false, and both the reader and the stream are closed in the finally block.
    */
   private static boolean isCPUInfo64() {
      File cpuInfoFile = new File(PROC_CPU_INFO_PATH);
      if (cpuInfoFile.exists()) {

         InputStream inputStream = null;
         BufferedReader bufferedReader = null;
         try {
            inputStream = new FileInputStream(cpuInfoFile);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 512);
            String cpuInfoString = bufferedReader.readLine();
            if (cpuInfoString != null && cpuInfoString.length() > 0) {
               if (cpuInfoString.toLowerCase(Locale.US).contains("arch64")) {
                  if (LOGENABLE) {
                     Log.d("lgame", "/proc/cpuinfo contains is arch64");
                  }
                  return true;
               } else {
                  if (LOGENABLE) {
                     Log.d("lgame", "/proc/cpuinfo is not arch64");
                  }
               }
            }
         } catch (Throwable e) {
            if (LOGENABLE) {
               Log.d("lgame", "read /proc/cpuinfo error = " + e.toString());
            }
         } finally {
            if (bufferedReader != null) {
               try {
                  bufferedReader.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            if (inputStream != null) {
               try {
                  inputStream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

      }
      return false;
   }

   private static final String PROC_CPU_INFO_PATH = "/proc/cpuinfo";

   private static final String SYSTEM_LIB_C_PATH = "/system/lib/libc.so";
   private static final String SYSTEM_LIB_C_PATH_64 = "/system/lib64/libc.so";

   /**
    * In the ELF standard, byte EI_CLASS (index 4) of e_ident is 1 for 32-bit and 2 for 64-bit
    * objects.
    */
   private static final int EI_CLASS = 4;
   private static final int ELFCLASS32 = 1;
   private static final int ELFCLASS64 = 2;

   /**
    * Checks /system/lib/libc.so first, then /system/lib64/libc.so; true as soon as either header
    * reports ELFCLASS64.
    */
   private static boolean isLibc64() {
      File libc = new File(SYSTEM_LIB_C_PATH);
      if (libc != null && libc.exists()) {
         byte[] libcHeadIndent = readELFHeadrIndentArray(libc);
         if (libcHeadIndent != null && libcHeadIndent[EI_CLASS] == ELFCLASS64) {
            if (LOGENABLE) {
               Log.d("lgame", SYSTEM_LIB_C_PATH + " is 64bit");
            }
            return true;
         }
      }

      File libc64 = new File(SYSTEM_LIB_C_PATH_64);
      if (libc64 != null && libc64.exists()) {
         byte[] libcHeadIndent = readELFHeadrIndentArray(libc64);
         if (libcHeadIndent != null && libcHeadIndent[EI_CLASS] == ELFCLASS64) {
            if (LOGENABLE) {
               Log.d("lgame", SYSTEM_LIB_C_PATH_64 + " is 64bit");
            }
            return true;
         }
      }
      return false;
   }

   /**
    * Reads the 16-byte e_ident block; a short read or any error returns null, which callers treat
    * as not 64-bit.
    */
   private static byte[] readELFHeadrIndentArray(File f) {
      if (f == null || !f.exists()) {
         return null;
      }

      byte[] header = null;
      FileInputStream fis = null;
      try {
         fis = new FileInputStream(f);
         header = new byte[16];

         int lenght = fis.read(header, 0, 16);
         if (lenght != 16) {
            header = null;
            if (LOGENABLE) {
               Log.e("readELFHeadrIndentArray", "Error: e_indent lenght should be 16, but actual is " + lenght);
            }
         }
      } catch (Throwable throwable) {
         header = null;
         if (LOGENABLE) {
            Log.e("readELFHeadrIndentArray", "Error:" + throwable.toString());
         }
      } finally {
         if (fis != null) {
            try {
               fis.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
      return header;
   }
}
