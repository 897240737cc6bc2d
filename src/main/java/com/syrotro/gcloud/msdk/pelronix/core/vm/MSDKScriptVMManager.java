/*
 * Starts the PelroNix runtime and runs the main script VM on a thread of its own. startUp starts
 * PxEmbedMgr with the current activity and routes its logs to MSDKLog. It is expected to run
 * before loadVM, because while PxEmbedMgr is not started HotUpdate returns null and every module
 * loads from its asset URI. loadVM's thread builds the VM, then loads MSDKPIXCore and every other
 * module under the msdkpix assets, matching each one to a native library and, when faas update is
 * on, to a hot-update URI, and then ticks forever. Caller messages wait in cacheMsssage until the
 * VM exists and the libraries report loaded, then pass through messages to the tick loop.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the main PelroNix script VM. startUp and loadVM share initLock and the volatile vmInited flag
 * for a double-checked one-time setup.
 */
public class MSDKScriptVMManager {

    /**
     * Asset folder that is listed for modules; getModuleJSPath hard-codes the same folder in its
     * URIs.
     */
    private static String MODULE_DIR = "msdkpix";
    /**
     * Core module, resolved first and skipped when the folder listing is walked.
     */
    private static String MODULE_CORE = "MSDKPIXCore";

    private static Object initLock = new Object();

    /**
     * Keeps the log listener from being added twice across startUp calls that find PxEmbedMgr not
     * yet started.
     */
    private static boolean logListenerAdded = false;

    /**
     * OnMessage treats only an exact match of this text as the end of module loading.
     */
    private static final String MODULE_LOAD_FINISH_MAGIC = "All msdk js are loaded";

    private volatile static boolean vmInited = false;

    /**
     * Volatile because sendAsyncMessage reads it on caller threads while the VM thread assigns it.
     */
    private volatile static MSDKPxVmWrapper vm = null;

    /**
     * Holds messages sent before the VM exists or before MSDKPIXInit reports the libraries loaded;
     * sendCacheMessage drains it.
     */
    private static ConcurrentLinkedQueue<String> cacheMsssage = new ConcurrentLinkedQueue<>();

    public static void startUp() {
        // Unlocked fast path. Only loadVM sets vmInited, so until then each startUp call repeats
        // initParams and the logging setup.
        if (vmInited){
            return;
        }
        synchronized (initLock){
            if (vmInited) {
                return;
            }
            MSDKPIXHotUpdateManager.initParams();
            // When PxEmbedMgr is already started, it is not started again and only the log flags
            // below are applied.
            if (!PxEmbedMgr.IsStartUp()) {
                Activity currentActivity = MSDKPlatform.getActivityCur();
                // Without a current activity StartUp is skipped, but the log listener is still
                // added and marked as added.
                if (currentActivity != null){
                    PxEmbedMgr.StartUp(currentActivity, 0, PxVMUtils.getPixEncryptKey());
                }
                if (!logListenerAdded) PxLog.AddLogListener(new IPxLogListener() {
                    @Override
                    public void LogOutPut(EPxLogGroupType group, EPxLogLevelType level, String log) {
                        // Debug and plain log go to MSDKLog.d and errors to MSDKLog.e. Warnings go
                        // to MSDKLog.w, except the addon-already-loaded warning, which is dropped.
                        // Other levels are ignored.
                        switch (level) {
                            case EPxLogLevelDebug:
                                MSDKLog.d("", log);
                                break;
                            case EPxLogLevelLog:
                                MSDKLog.d("", log);
                                break;
                            case EPxLogLevelWarn:
                                if (log.contains("Try load addon already loaded")){
                                    // 不打印
                                }else {
                                    MSDKLog.w("", log);
                                }
                                break;
                            case EPxLogLevelError:
                                MSDKLog.e("", log);
                                break;
                            default:
                                break;
                        }
                    }
                });
                logListenerAdded = true;
            }
            // Java and JNI log output follow the ini's debug flag and are set on every call that
            // gets past the vmInited checks.
            PxLog.EnableJavaLog(MSDKPIXINI.isDebug());
            PxLog.EnableJniLog(MSDKPIXINI.isDebug());
        }
    }

    /**
     * Returns the file names, not the paths, of .so files in the app's native library folder. The
     * list is empty when there is no activity, when the folder path is blank or missing, or when
     * any step throws.
     */
    public static ArrayList<String> scanSoFiles() {
        ArrayList<String> list = new ArrayList<>();
        try {
            if(MSDKPlatform.getActivity() == null) {
                return list;
            }
            String  libPath = MSDKPlatform.getActivity().getApplicationInfo().nativeLibraryDir;
            if(libPath == null || libPath.trim().isEmpty()) {
                return list;
            }
            File soDir = new File(libPath);
            if(soDir.exists() && soDir.isDirectory()) {
                File[] soFiles = soDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        try {
                            return file.getName().endsWith(".so");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
                if(soFiles != null) {
                    for (File file : soFiles) {
                        list.add(file.getName());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads the library whose file name equals "lib" + path + ".so", ignoring case. Example: path
     * "MSDKPIXFoo" matches "libMSDKPIXFoo.so"; substring(3, length - 3) strips "lib" and ".so", so
     * System.loadLibrary gets "MSDKPIXFoo" in the file's own casing. Only the first match is
     * loaded, and no match only logs.
     */
    public static void loadSoFile(ArrayList<String> soList, String path) {
        try {
            String target = "lib" + path + ".so";
            for (String item : soList) {
                if (item.equalsIgnoreCase(target)) {
                    String libName = item.substring(3, item.length() - 3);
                    Log.i("MSDKPIX" , "Loading .so file : " + libName);
                    System.loadLibrary(libName);
                    return;
                }
            }
            Log.e("MSDKPIX" , "SO file not found in the array: " + target);
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("MSDKPIX", "Error loading .so file for path: " + path, e);
        }
    }

    /**
     * Returns at once. The set-up, under initLock, and then the tick loop run on the daemon thread
     * MSDKPIX-VM.
     */
    public static void loadVM(final IMSDKVMListener listener) {
        // A second call made before the thread sets vmInited still starts a thread, which then
        // stops at the re-check under initLock.
        if (vmInited) {
            return;
        }
        Thread vmThread = new Thread(new Runnable() {
        @Override
        public void run() {
        // Read once under the lock and kept final, so the tick loop outside the lock uses the same
        // choice and the same instance.
        final boolean faasUpdate;
        final MSDKPxVmWrapper hotUpdateVM;
        synchronized (initLock){
            if (vmInited) {
                return;
            }
            // Assigned before Init, so sendAsyncMessage may see a non-null vm early; it also waits
            // for isLoadLibDone before queuing to messages.
            vm = new MSDKPxVmWrapper();
            vm.SetPxVmListener(new IPxVmListener() {
                @Override
                public int OnExternalOpen(String strWorkUri, String strPerferedHandler, String strOpenList, boolean bIsSync, IPxExternOpenListener listener) {
                    MSDKLog.e("", "PixVM OnExternalOpen : " + strWorkUri + ", " + strPerferedHandler + ", " + strOpenList + ", " + bIsSync);
                    return 0;
                }

                @Override
                public void OnExternalClose() {
                    MSDKLog.e("", "PixVM OnExternalClose");
                }

                @Override
                public void OnLoadComplete(String msg, int code) {
                    MSDKLog.e("", "PixVM OnLoadComplete : " + code +", "+msg);
                    // Only a nonzero code reports failure, with a default text when msg is null,
                    // and the listener is called on the callback's own thread. Success is reported
                    // from OnMessage instead.
                    if(code != 0) {
                        if (listener != null){
                            listener.onVmInitComplete(false, msg == null ? "create vm failed" : msg);
                        }
                    }
                }

                @Override
                public void OnInternalError(int errorCode, String strErrorMsg) {
                    MSDKLog.e("", "PixVM OnInternalError : " + errorCode + ", " + strErrorMsg);
                    try {
                        MSDKLog.e("", "PixVM OnInternalError : " + errorCode + ", " + strErrorMsg);

                        Map<String, String> params = new HashMap<>();
                        params.put("type", "OnInternalError");
                        // Tagged "core" so these reports are told apart from the hot-update VM's
                        // "update" ones.
                        params.put("vm", "core");
                        params.put("code", String.valueOf(errorCode));
                        params.put("msg", strErrorMsg);
                        MSDKTDMNativeProxy.innerReportLog("OnInternalError", params);
                    } catch (Exception e) {
                        MSDKLog.e("", "PixVM report log error : " + e.getMessage());
                    }
                }

                @Override
                public void OnMessage(String strMsg) {
                    // The finish text triggers, in order: jsDidLoadExtJavaLib, a verify message to
                    // the scripts, the success callback posted to the main thread, the queued init
                    // callbacks, and a flush of cacheMsssage. Every other message goes to
                    // onReceiveMessage on the main thread.
                    if (MODULE_LOAD_FINISH_MAGIC.equals(strMsg)) {
                        MSDKPIXInit.jsDidLoadExtJavaLib();
                        MSDKPIXMessageUtils.sendMsgToJs("", "MSDKPIXVerify", null);

                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onVmInitComplete(true, "success");
                                }
                            }
                        });

                        MSDKPIXInit.executeCallbacks();
                        // Sends each cached message with vm.SendMessage directly from this
                        // callback, not through the messages queue, and empties the cache.
                        sendCacheMessage();
                    } else{
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null){
                                    listener.onReceiveMessage(strMsg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void OnDestroy() {
                    MSDKLog.e("", "PixVM OnDestroy");
                }
            });

            vm.Init(false, 0);
            faasUpdate = MSDKPIXINI.isPixFaasUpdate();
            // Runs under initLock; with faas update on, the hot-update VM is first built here,
            // through getModuleJSPath.
            loadModules(faasUpdate);
            // Set before the loop so later startUp and loadVM calls return on the flag.
            vmInited = true;
            // Returns the instance built during loadModules, or tries once more; a null result
            // leaves the loop ticking only the main VM.
            hotUpdateVM = faasUpdate ? MSDKPIXHotUpdateManager.getHotUpdateVM() : null;
        }
            // Never exits. Each pass ticks the main VM, then the hot-update VM, then delivers
            // queued messages, then sleeps 16 ms, which is about 60 passes a second. Each step
            // catches and logs its own exceptions, so one failure does not stop the loop.
            while (true) {
                try {
                    vm.Tick();
                } catch (Exception e) {
                    MSDKLog.e("", "PixVM tick failed : " + e.getMessage());
                }
                if (faasUpdate && hotUpdateVM != null){
                    try {
                        hotUpdateVM.Tick();
                    } catch (Exception e) {
                        MSDKLog.e("", "PixVM hotUpdateVM tick failed : " + e.getMessage());
                    }
                }

                try {
                    // Until the native libraries report loaded, messages stay queued and are sent
                    // on a later pass.
                    if (MSDKPIXInit.isLoadLibDone()){
                        String poll;
                        while ((poll = messages.poll()) != null){
                            vm.SendMessage(poll, vm.VmId(), 0);
                        }
                    }
                } catch (Exception e) {
                    MSDKLog.e("", e.toString());
                }

                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop goes on.
                    MSDKLog.e("", "PixVM tick sleep error : " + e.getMessage());
                }

            }
        }
        }, "MSDKPIX-VM");
        // Daemon, so the endless loop does not hold the JVM open at exit.
        vmThread.setDaemon(true);
        vmThread.start();
    }

    private static void loadModules(boolean faasUpdate){
        // With no current activity there is no AssetManager, so only the core path is loaded.
        Activity activityCur = MSDKPlatform.getActivityCur();
        AssetManager assetManager = activityCur != null ? activityCur.getAssets() : null;
        StringBuilder moduleStr = new StringBuilder();
        long startScan = System.currentTimeMillis();
        // Scanned once and reused for every module's loadSoFile lookup.
        ArrayList<String> soFiles = scanSoFiles();
        Log.d("MSDKPIX", "loadModules: scan cost " + (System.currentTimeMillis() - startScan) + " ms");
        ArrayList<String> loadPaths = new ArrayList<>();
        // 先加载MSDKPIXCore
        String corePath = getModuleJSPath(faasUpdate, MODULE_CORE);
        loadPaths.add(corePath);
        try {
            // Each entry name under msdkpix is taken as a module name and is resolved, in listing
            // order, after the core.
            String[] modules = assetManager != null ? assetManager.list(MODULE_DIR) : null;
            if (modules != null) {
                for (String path : modules) {
                    if (MODULE_CORE.equals(path)) {
                        continue;
                    }

                    try {
                        // The module's native library is loaded before its script path is
                        // resolved, and a failure here does not stop the script.
                        loadSoFile(soFiles, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String itemPath = "";
                    try {
                        itemPath = getModuleJSPath(faasUpdate, path);
                        loadPaths.add(itemPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try{
                        // 取 MSDKPIX 之后的部分作为插件名
                        int index = path.lastIndexOf("/");
                        if(index != -1) {
                            path = path.substring(index + 1);
                        }
                        // Example: "MSDKPIXFoo" adds "Foo", and two plugins give "Foo,Bar". A name
                        // that is exactly "MSDKPIX", or that lacks the prefix, adds nothing.
                        if(path.startsWith("MSDKPIX")) {
                            path = path.substring("MSDKPIX".length());
                            if(!TextUtils.isEmpty(path)) {
                                if(moduleStr.length() > 0) {
                                    moduleStr.append(",");
                                }
                                moduleStr.append(path);
                            }
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                }
                // Stored only when the listing succeeds; the core is never part of this list.
                MSDKWare.set("all_plugins", moduleStr.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scripts run core first, and a failing DoFile is printed while the rest still run; the
        // verifier script runs after all of them.
        for (String path : loadPaths) {
            try {
                vm.DoFile(path, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // doFile验签
        vm.DoFile("asset://verifier", -1);
    }

    private static String getModuleJSPath(boolean faasUpdate, String path) {
        String uri = "asset://msdkpix/" + path;
        MSDKLog.d("", String.format("loadModule, uri: %s", uri));
        if (faasUpdate){
            String hotUpdateParams, hotUpdateFileUri;
            try {
                hotUpdateParams = MSDKPIXHotUpdateManager.getHotUpdateParams(
                        path.startsWith("MSDKPIX") ? path.substring(7) : path, path, uri
                );
                hotUpdateFileUri = MSDKPIXHotUpdateManager.HotUpdate(hotUpdateParams, 1000);
                if (hotUpdateFileUri != null){
                    // Trimmed so that a reply of only whitespace counts as empty below.
                    hotUpdateFileUri = hotUpdateFileUri.trim();
                }
            } catch (Exception e) {
                MSDKLog.e("", "hot update failed!");
                return uri;
            }

            if (TextUtils.isEmpty(hotUpdateFileUri)) {
                MSDKLog.e("", "hot update uri is empty!");
                return uri;
            } else {
                MSDKLog.d("", String.format("hot update params: %s, hotUpdateFileUri: %s", hotUpdateParams, hotUpdateFileUri));
                return hotUpdateFileUri;
            }

        }
        return uri;
    }

    private static ConcurrentLinkedQueue<String> messages = new ConcurrentLinkedQueue<>();

    /**
     * Queues to messages only when the VM exists and the libraries are loaded; otherwise the
     * message is cached. The second check moves the whole cache over if both conditions became
     * true in between.
     */
    public static void sendAsyncMessage(String msg) {
        if (vm == null || !MSDKPIXInit.isLoadLibDone()){
            cacheMsssage.offer(msg);
            if (vm != null && MSDKPIXInit.isLoadLibDone()) {
                String cached;
                while ((cached = cacheMsssage.poll()) != null) {
                    messages.offer(cached);
                }
            }
        }else {
            messages.offer(msg);
        }
    }

    /**
     * Called from OnMessage on the load-finish text; it empties the cache by sending each message
     * straight to the VM.
     */
    private static void sendCacheMessage() {
        String msg;
        while ((msg = cacheMsssage.poll()) != null) {
            vm.SendMessage(msg, vm.VmId(), 0);
        }
    }

}
