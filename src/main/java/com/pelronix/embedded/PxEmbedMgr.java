/*
 * Starts, ticks and stops a native embedding engine through static state shared by every caller.
 * StartUp gathers font, library and version settings from static fields, builds a listener that
 * serves asset loads and log output to the native side, and passes it to PxEmbedNative.Startup
 * with the screen size and a cache path. On success it posts a repeating main-looper runnable that
 * first drains tasks queued by runOnUiThread and then ticks the engine. StartUp and ShutDown are
 * reference counted, and ShutDown must run on the thread that made the first StartUp. The
 * remaining methods wrap the canvas manager, a lazily built meta VM, the clipboard and a single
 * embedded view.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelronix.embedded.Native.IPxNativeEmbedListener;
import com.pelronix.embedded.Native.IPxNativeFileLoadListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class PxEmbedMgr
{
    /**
     * Application context stored by StartUp and cleared by a successful ShutDown; until then asset
     * loads in the listener return false, and GetClipboard and SetClipboard need StartUp to have
     * run first.
     */
    private static Context gContext=null;
    /**
     * A weak reference, so this static field does not keep the activity alive; GetActivity can
     * return null once the activity is collected.
     */
    private static WeakReference<Activity> gActivity=new WeakReference<>(null);
    
    private static Handler gTickHandle=null;
    private static Runnable gRunnable=null;
    
    /**
     * Font settings below are read only when StartUp passes them to the native layer; the Ability
     * setters refuse to change them once started.
     */
    private static boolean gBeSupportNativeFont=true;
    private static boolean gBeSupportSystemFont=false;
    private static EPxSystemFontLoadType gEmLoadSystemFontType= EPxSystemFontLoadType.EPxSystemFontLoadAll;
    private static boolean gBeLoadSystemInAsync=false;
    private static String gStrSystemFontDefaultFontFamily="";           // 字体 family 名字
    private static int gIntSystemFontDefaultSize=0;
    private static boolean gBeSystemFontSupportFallBackFont=true;
    private static String gStrLibName="";
    private static int gDpiRatio=0;
    
    /**
     * The cache path with "/pelronix" appended, set by StartUp; null before the first StartUp.
     */
    private static String gStrCachePath=null;

    /**
     * Built on demand by getMetaVM and destroyed by the last ShutDown.
     */
    private static PxVm gPxMetaVm=null;

    /**
     * Overwritten from the display density at StartUp; 1.0 until then.
     */
    private static float gNumDpiRatio=1.0f;

    /**
     * Tick period in milliseconds, replaced by StartUp from its intervalMS argument.
     */
    private static int  gIntervalMS=20;
    /**
     * Handler bound to the main looper while the engine runs; MainUIFrameTick reposts only while
     * it is non-null.
     */
    static private Handler gMainTickTimer = null;
    static private Runnable gMainRunnable = null;

    static private IPxNativeEmbedListener gIPxNativeEmbedListener=null;

    /**
     * Thread id recorded by the first StartUp attempt; IsSafeThread compares against it, and
     * ShutDown and FrameTick act only on that thread.
     */
    static private long gMgrStartTid=0;

    /**
     * Number of StartUp calls not yet matched by ShutDown: set to 1 by the first successful
     * StartUp and raised by one on each later call.
     */
    static private int gIntStartUpCount=0;

    /**
     核心库版本标记，启动时传给 native 层
     */
    static private int gIntCoreLibVersionTag=3;

    public static int GetCoreLibVersionTag(){
        return gIntCoreLibVersionTag;
    }

    /**
     * Only read by StartUp, so a new tag must be set before StartUp to reach the native layer.
     */
    public static void SetCoreLibVersionTag(int nTag){
        gIntCoreLibVersionTag=nTag;
    }

    /**
     * Guards gRunnables, since runOnUiThread may be called from any thread while the main looper
     * drains the list.
     */
    static private Object gRunnablesLock = new Object();
    static private List<Runnable> gRunnables = new LinkedList<Runnable>();


    /**
     * 类似于activity的runOnUiThread方法，任务在下一次主线程心跳里执行
     */
    public static void runOnUiThread(Runnable callback){
        // Tasks queued before StartUp wait until the first tick; null tasks are accepted here and
        // skipped at drain time.
        synchronized (gRunnablesLock){
            gRunnables.add(callback);
        }
    }

    /**
     * 执行所有add到runOnUiThread的任务，这个方法在主线程心跳里被调用。
     */
    public static void executeUiRunnables(){
        // The lock stays held while tasks run, so other threads calling runOnUiThread block until
        // the drain ends; a task on the same thread can still queue work because Java monitors are
        // reentrant.
        synchronized (gRunnablesLock){
            // Queued tasks are taken out first, so a task queued during the drain runs on the next tick.
            ListIterator<Runnable> iterator = new LinkedList<Runnable>(gRunnables).listIterator();
            gRunnables.clear();
            while(iterator.hasNext()){
                Runnable r = iterator.next();
                if(r!=null){
                    r.run();
                }
            }
            // The list was cleared before the tasks ran, so each task runs once.
        }
    }
    //-------------------------------------- 字体接口-------------------------------
    /**
     * NativeFontAbility 设置是否支持 native 字体，必须在 StartUp 之前调用
     *
     * @param nativeFontAbility 是否支持native字体
     *
     * @return  false 已经 StartUp，设置失败；true 成功
     *
     */
    public static boolean NativeFontAbility(boolean nativeFontAbility){
        if (IsStartUp()) {
            PxLog.Error("native font must register before StartUp");
            return false;
        }

        gBeSupportNativeFont=nativeFontAbility;
        return true;
    }

    /**
     * 设置渲染层默认字体 family 名称
     * @param fontFamily 字体名字
     */
    public static void SetNativeFontDefaultFontFamily(String fontFamily){
        // The native-font setters and getters go straight to the canvas manager without a StartUp
        // check; StartUp reads the family and size back through the getters.
        PxCanvasMgr.Ptr().SetDefaultFontName(fontFamily);
    }

    /**
     * 拿渲染层默认字体
     */
    public static String GetNativeFontDefaultFontFamily()
    {
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        return mgr.DefaultFontName();
    }

    /**
     * 设置默认字体大小
     * @param fontSize 默认字体大小
     */
    public static void SetNativeFontDefaultFontSize(int fontSize)
    {
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();
        mgr.SetDefaultFontSize(fontSize);
    }

    /**
     * 拿渲染层默认字体尺寸
     * return 默认字体大小
     */
    public static int GetNativeFontDefaultFontSize()
    {
        return PxCanvasMgr.Ptr().DefaultFontSize();
    }


    /**
     * SystemFontAbility 设置系统字体能力，必须在 StartUp 之前调用，字体回退沿用当前设置
     * @param bSystemFontAbility 是否支持系统字体
     * @param emLoadType 系统字体加载方式
     * @param bLoadInAsync 是否异步加载字体
     *
     * @return false 已经 StartUp，设置失败；true 成功
     */
    public static boolean SystemFontAbility(boolean bSystemFontAbility, EPxSystemFontLoadType emLoadType, boolean bLoadInAsync)
    {
        // Passes the current fallback flag, so this overload leaves fallback as it was.
        return SystemFontAbility(bSystemFontAbility, emLoadType, bLoadInAsync, gBeSystemFontSupportFallBackFont);
    }

    /**
     * 系统字体接口，必须在 StartUp 之前调用
     * @param bSystemFontAbility 是否支持系统字体能力
     * @param emLoadType 系统字体加载方式
     * @param bLoadInAsync 是否异步加载字体
     * @param bSystemFontSupportFallBackFont 是否支持字体回退
     * @return false 已经 StartUp，设置失败；true 成功
     */
    public static boolean SystemFontAbility(boolean bSystemFontAbility, EPxSystemFontLoadType emLoadType, boolean bLoadInAsync, boolean bSystemFontSupportFallBackFont)
    {
        if (IsStartUp()) {
            PxLog.Error("system font must register before StartUp");
            return false;
        }
        gBeSupportSystemFont=bSystemFontAbility;
        gEmLoadSystemFontType=emLoadType;
        gBeLoadSystemInAsync=bLoadInAsync;
        gBeSystemFontSupportFallBackFont=bSystemFontSupportFallBackFont;
        return true;
    }

    /**
     *  SetSystemFontDefaultFontFamily 设置系统字体默认 family 名称，已 StartUp 时同步到 native 层
     *
     * @param strSystemFontDefaultFontFamily 字体名字
     */
    public static void SetSystemFontDefaultFontFamily(String strSystemFontDefaultFontFamily){
        gStrSystemFontDefaultFontFamily=strSystemFontDefaultFontFamily;

        if (IsStartUp()) {
            PxEmbedNative.nativeSetInnerDefaultFont(strSystemFontDefaultFontFamily);
        }
    }

    /**
     * GetSystemFontDefaultFontFamily 拿系统字体默认字体
     *
     * @return 默认字体名字
     *
     */
    public static String GetSystemFontDefaultFontFamily()
    {
        return gStrSystemFontDefaultFontFamily;
    }

    /**
     * SetSystemFontDefaultFontSize 设置默认字体大小，已 StartUp 时同步到 native 层
     * @param intSystemFontDefaultFontPixelSize 默认字体大小
     *
     */
    public static void SetSystemFontDefaultFontSize(int intSystemFontDefaultFontPixelSize){
        gIntSystemFontDefaultSize=intSystemFontDefaultFontPixelSize;
        if (IsStartUp()) {
            PxEmbedNative.nativeSetInnerDefaultFontSize(gIntSystemFontDefaultSize);
        }
    }

    /**
     * GetSystemFontDefaultFontSize 拿系统字体默认字体尺寸
     *
     * @return 默认字体大小
     */
    public static int GetSystemFontDefaultFontSize() {
        return gIntSystemFontDefaultSize;
    }

    /**
     * 设置库名，StartUp 时传给 native 层
     * @param strLibName 名字
     */
    public static void SetLibName(String strLibName) {
        gStrLibName=strLibName;
    }

    /**
     * 拿库名
     */
    public static String GetLibName() {
        return gStrLibName;
    }
    /***************************************************************************
     * StartUp                                  PixUI引擎初始化
     *
     * @param activity         activity活动
     * @param intervalMS       核心库tick间隔
     *
     * @return 0               初始化成功，或已经是 StartUp 状态 (多次调用)
     *	        其它              native 层返回的错误码
     *
     ***************************************************************************/

    public static int StartUp(Activity activity, int intervalMS){
        PxLog.Warn("This function has been deprecated. Use int StartUp(@NonNull Activity activity, int nInterval, String strSecretKey) instead.");
        // Forwards to the three-argument StartUp with an empty secret key string.
        return StartUp(activity, intervalMS, "");
    }

    public static int StartUp(Activity activity, int intervalMS, String strSecretKey)
    {
        // The class lock serializes StartUp and ShutDown, so the counter and the first-time setup
        // cannot interleave between threads.
        synchronized (PxEmbedMgr.class) {

            if( false==IsStartUp() )
            {
                // Recorded before the native call, so a failed attempt still updates the starting
                // thread.
                gMgrStartTid=Thread.currentThread().getId();

                // The native layer calls back into this listener to load files and to pass its log
                // lines to PxLog.
                gIPxNativeEmbedListener=new IPxNativeEmbedListener() {
                    @Override
                    public boolean StartLoadFile(int handId, String strPath, int type, IPxNativeFileLoadListener listener) throws IOException {
                        InputStream ins = null;
                        boolean _ret = false;
                        if (gContext != null) {
                            try {
                                // Only bundled assets are served: paths starting with "http" and
                                // paths longer than 2048 characters get false, and the native side
                                // is not called back.
                                if (strPath.startsWith("http")) {
                                    return false;
                                }

                                if (strPath.length() > 2048) {
                                    return false;
                                }

                                if (strPath.startsWith("asset://")) {

                                    strPath = strPath.substring(8);
                                }
                                ins = gContext.getAssets().open(strPath);
                                if (null != ins) {
                                    // The whole asset goes into one buffer sized by available();
                                    // an asset that reports 0 bytes skips the callback and returns
                                    // false.
                                    int s = ins.available();
                                    if (s > 0) {
                                        byte[] buf = new byte[s];
                                        ins.read(buf);
                                        // 结束
                                        listener.OnLoadedCall(handId, strPath, type, buf);
                                        _ret = true;
                                        ins.close();
                                        ins = null;
                                    }
                                }
                            }catch(Exception e){
                                // 加载失败，返回当前结果
                            }finally{
                                if(ins!=null){
                                    ins.close();
                                    ins = null;
                                }
                            }
                        }
                        return _ret;
                    }

                    @Override
                    public boolean StopLoadFile(int id, String fileName, int type) {
                        // Stop requests are always refused.
                        return false;
                    }

                    @Override
                    public boolean OnJniLog(EPxLogGroupType groupType, EPxLogLevelType levelType, String content)
                    {
                        return PxLog.OutPutLog(groupType, levelType, content);
                    }
                };

                // The directory is created if it does not exist, and its path is handed to the
                // native layer.
                gStrCachePath = PxUtil.getCachePath(activity) + "/pelronix";//在cache path 上面加一个pixui目录;
                File pxDir=new File(gStrCachePath);
                if(!pxDir.exists()){
                    pxDir.mkdir();
                }

                int nScreenWidth=0;
                int nScreenHeight=0;


                // Screen width and height in pixels are taken from the activity's display metrics
                // at the time of StartUp.
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                nScreenWidth= dm.widthPixels;
                nScreenHeight= dm.heightPixels;
                // Pixels per point: densityDpi 480 gives 6.0, 420 gives 5.83.
                gNumDpiRatio=dm.densityDpi/72.0f;



                // The application context is stored instead of the activity, so the static field
                // outlives the activity without holding it.
                gContext = activity.getApplicationContext();
                gActivity = new WeakReference<>(activity);


                // The load type crosses to native as its ordinal, so the meaning of each value
                // depends on the declaration order of EPxSystemFontLoadType.
                int emSystemFontType=gEmLoadSystemFontType.ordinal();
                int ret=PxEmbedNative.Startup(gContext, gIPxNativeEmbedListener, gStrCachePath, gIntCoreLibVersionTag,
                        nScreenWidth, nScreenHeight,
                        gBeSupportNativeFont, GetNativeFontDefaultFontFamily(), GetNativeFontDefaultFontSize(),
                        gBeSupportSystemFont,emSystemFontType, gBeLoadSystemInAsync,
                        gStrSystemFontDefaultFontFamily, gIntSystemFontDefaultSize, gBeSystemFontSupportFallBackFont,
                        gStrLibName, strSecretKey);
                if (ret==0) {
                    // Set only on success; a failure leaves the counter unchanged and returns the
                    // native error code, so a later StartUp retries the full setup.
                    gIntStartUpCount=1;

                    PxCanvasMgr.Ptr();

                    gMainTickTimer = new Handler( Looper.getMainLooper() );
                    gMainRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            executeUiRunnables();
                            MainUIFrameTick();
                        }
                    };
                    // Intervals under 10 fall back to 16: 5 becomes 16, while 20 stays 20.
                    gIntervalMS = (intervalMS < 10) ? 16 : intervalMS;

                    // The first tick is posted at once; each later tick is reposted by
                    // MainUIFrameTick.
                    gMainTickTimer.post(gMainRunnable);


                    // When StartUp ran on another thread, the main-looper tick takes the UI-only
                    // path and the starting thread must call FrameTick itself.
                    if (PxEmbedNative.IsInMainThread()==false) {
                        PxLog.Warn("PxEmbedMgr StartUp not in main UI thread, need custom to call FrameTick");
                    }


                } else {

                    PxLog.Warn("PxEmbedMgr StartUp error Code: " + ret);
                }
                return ret;
            }else{
                // A repeated call only raises the counter and returns 0; its activity, interval
                // and key are ignored and the first call's setup stays in place.
                gIntStartUpCount=gIntStartUpCount+1;
                PxLog.Warn("PxEmbedMgr StartUp gIntStartUpCount:"+gIntStartUpCount);
                return 0;
            }
        }
    }
    /**
     * For hosts that started from a worker thread: it acts only on the starting thread and never
     * on the main thread, so this and the main-looper tick do not both run MainFrameTick.
     */
    public static void FrameTick()
    {
        if (IsSafeThread() && !PxEmbedNative.IsInMainThread() && IsStartUp()) {
            PxEmbedNative.MainFrameTick();
        }
    }

    /**
     * True only on the thread of the first StartUp attempt; before any StartUp the stored id is 0.
     */
    public static boolean IsSafeThread(){
        long current=Thread.currentThread().getId();
        return (current==gMgrStartTid);
    }

    public static float GetDPIRatio(){
        return gNumDpiRatio;
    }
    /***************************************************************************
     * IsStartUp                                 是否startup状态
     *
     * @return true               已经startUp状态
     *	        false               没有startUp上
     *
     ***************************************************************************/
    public static boolean IsStartUp()
    {
        // The started state is read from the native layer; the Java counter is not consulted.
        return PxEmbedNative.IsStartUp();
    }

    /***************************************************************************
     * Version                                  版本号
     *
     * @return 版本号
     ***************************************************************************/
    public static String Version()
    {
        if (IsStartUp())
        {
            return PxEmbedNative.Version();
        } else{
            PxLog.Warn("PxEmbedMgr Get Version error not startup");
            return "";
        }
    }

    public static void OnStarted(Activity activity)
    {
        if( IsStartUp() == false )
            return;
    }

    public static void OnResumed(Activity activity)
    {
        if( IsStartUp() == false )
            return;
    }

    public static void OnPaused(Activity activity)
    {
        if( IsStartUp() == false )
            return;
    }

    public static void OnStopped(Activity activity)
    {
        if( IsStartUp() == false )
            return;
    }

    /**
     * Null before the first StartUp.
     */
    public static String GetCachePath(){
        return gStrCachePath;
    }

    /**
     * 通过 buffer 同时向渲染层和 native 层添加字体
     *
     * @param fontName 字体名字
     * @param buffer 字体buffer数据
     * @return 0 都成功，1 仅渲染层成功，2 仅 native 层成功，-2 都失败
     */
    public static int AddFontByBuffer(String fontName,byte[] buffer)
    {

        // Both targets are always tried, even if the first fails. Example: canvas true and native
        // returning non-zero gives 1.
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();

        boolean _ret = mgr.AddFontByBuffer(fontName,buffer);
        int retCode = PxEmbedNative.AddInnerFontByBuffer(fontName,buffer);

        // The native layer reports success as 0.
        boolean retCode2 = retCode==0 ? true:false;

        if(_ret&&retCode2){
            return 0;
        }else if(_ret){
            return 1;
        }else if(retCode2){
            return 2;
        }else{
            return -2;
        }


    }

    /**
     * AddFontByPath 通过路径同时向渲染层和 native 层添加字体
     *
     * @param fontName 字体名字
     * @param fontPath 字体路径
     * @param bIsAsset 传给 native 层的标记
     * @return 0 都成功，1 仅渲染层成功，2 仅 native 层成功，-2 都失败
     *
    */
    public static int AddFontByPath(String fontName,String fontPath, boolean bIsAsset)
    {
        // Same result mapping as AddFontByBuffer, with bIsAsset passed only to the native call.
        PxCanvasMgr mgr = PxCanvasMgr.Ptr();

        boolean _ret = mgr.AddFontByPath(fontName,fontPath);
        int retCode = PxEmbedNative.AddInnerFontByPath(fontName,fontPath, bIsAsset);

        boolean retCode2 = retCode==0 ? true:false;

        if(_ret&&retCode2){
            return 0;
        }else if(_ret){
            return 1;
        }else if(retCode2){
            return 2;
        }else{
            return -2;
        }
    }

    /***************************************************************************
     * ShutDown                                  PixUI引擎停止
     *
     * @return 0               停止成功
     *	        1               还有其它 StartUp 调用未对应 ShutDown
     *	        -2              与 StartUp 不在同一线程
     *	        -3              没有 StartUp
     *	        其它              native 层返回的错误码
     *
     ***************************************************************************/
    public static int ShutDown() {
        synchronized (PxEmbedMgr.class) {
            if (IsStartUp()) {

                // The counter drops first: after three StartUp calls, the first two ShutDown calls
                // return 1 and the third tears down.
                gIntStartUpCount=gIntStartUpCount-1;

                if(gIntStartUpCount>0){
                    PxLog.Warn("PxEmbedMgr ShutDown gIntStartUpCount:"+gIntStartUpCount);
                    return 1;
                } else {
                    if (!IsSafeThread()) {
                        // The count is restored so that a later call from the starting thread can
                        // still complete the teardown.
                        gIntStartUpCount=gIntStartUpCount+1;
                        PxLog.Error("PxEmbedMgr ShutDown must call same as StartUp thread");
                        return -2;
                    }

                    // The meta VM is destroyed before the native layer shuts down.
                    if (gPxMetaVm != null) {
                        gPxMetaVm.Destroy(-1);
                        gPxMetaVm = null;
                    }

                    int ret = PxEmbedNative.Shutdown();
                    // The Java-side teardown runs only when the native layer returns 0; otherwise
                    // the tick, canvas manager and context stay in place and the error code is
                    // returned.
                    if (ret == 0) {
                        if (gMainTickTimer != null) {
                            // Removes any pending tick, so no MainUIFrameTick runs after teardown.
                            gMainTickTimer.removeCallbacks(gMainRunnable);
                            gMainRunnable = null;
                            gMainTickTimer = null;
                        }
                        PxCanvasMgr.Destroy();
                        PxInputSystem.UnInit();

                        gIPxNativeEmbedListener = null;
                        gActivity = new WeakReference<Activity>(null);
                        gContext = null;
                    } else {
                        PxLog.Error("PxEmbedMgr ShutDown PxEmbedNative.Shutdown error ret:" + ret);
                    }
                    return ret;
                }
            }else{
                PxLog.Warn("PxEmbedMgr ShutDown error not startup !!!!!!!!!!!!!!!!!!!!");
                return -3;
            }
        }
    }


    /**
     * GetMainContext 获取主程序 Context
     * @return 主程序 Context
     */
    public static Context GetMainContext(){
        // Null before StartUp and after a successful ShutDown.
        return gContext;
    }

    public static Activity GetActivity(){
        return gActivity.get();
    }

    /**
     * Replaces only the activity reference and resets the input system; the stored context is
     * unchanged.
     */
    public static void SetActivity(Activity activity){
        gActivity= new WeakReference<>(activity);
        PxInputSystem.UnInit();
    }


    public static void SetEnableKeyboardOverlay(boolean bEnable){
        PxInputSystem.SetKeyboardType(bEnable ? PxKeyboardType.Cover : PxKeyboardType.NoCover);
    }

    public static boolean BeEnableKeyboardOverlay(){
        return PxInputSystem.GetKeyboardType() == PxKeyboardType.Cover;
    }

    /**
     * MainUIFrameTick 主 UI 线程回调函数
     */
    private static void MainUIFrameTick() {

        // When the engine is not started nothing is reposted, so the tick loop ends by itself.
        if (IsStartUp())
        {

            long start=System.currentTimeMillis();
            // On the starting thread (a main-thread StartUp) it runs the full frame tick;
            // otherwise it runs the UI-only tick and leaves the rest to FrameTick.
            if (IsSafeThread()) {
                PxEmbedNative.MainFrameTick();
            } else {
                PxEmbedNative.MainUIFrameTick();
            }


            long end=System.currentTimeMillis();

            if (gMainTickTimer!=null) {
                // The delay is the interval minus the time spent ticking, floored at 0: with 16
                // ms, a 5 ms tick waits 11 ms and a 20 ms tick reposts at once.
                gMainTickTimer.postDelayed(gMainRunnable, Math.max(0, gIntervalMS - (end - start)));
            }
        }
    }

    /**
     * The listener is applied only when the VM is created; later calls return the existing VM and
     * ignore the argument. The entry script must answer "ready" with "ok" within 5000 ms,
     * otherwise the VM is destroyed, null is returned, and the next call tries again.
     */
    public static PxVm getMetaVM(IPxVmListener listener)
    {
        if (gPxMetaVm == null) {
            gPxMetaVm = new PxVm();
            gPxMetaVm.SetPxVmListener(listener);
            gPxMetaVm.Init(true, -1);

            gPxMetaVm.DoFile("asset://metaJs/applet_loader_entrance", -1);

            String entranceFileStatus = gPxMetaVm.SendMessage("ready", gPxMetaVm.VmId(), 5000);

            if(!entranceFileStatus.equals("ok")){
                gPxMetaVm.Destroy(-1);
                gPxMetaVm = null;
                PxLog.Error("PxEmbedMgr getMetaVM Create MetaVM failed "+entranceFileStatus);
            }
        }
        return gPxMetaVm;
    }

    public static String HotUpdate(String strJson,int timeoutMS){

        if(IsStartUp()){
            // Passes a null listener, so a meta VM created here has none. The result is the VM's
            // reply, or null when not started or when VM creation failed.
            PxVm metaVm =  getMetaVM(null);
            if(metaVm != null){
                return metaVm.SendMessage(strJson,metaVm.VmId(),timeoutMS);
            }
        }else{
            PxLog.Error("PxEmbedMgr HotUpdate not startup!!!");
        }
        return null;
    }

    public static String GetClipboard() {
        // Only the first clip item is read; an empty string comes back when there is no clip or no
        // item.
        ClipboardManager clipboard = (ClipboardManager) GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            if (clipboard.hasPrimaryClip()) {
                int count = clipboard.getPrimaryClip().getItemCount();
                if (count > 0) {
                    ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                    // 非文本内容（如 URI、Intent）没有文字
                    CharSequence text = item.getText();
                    return text != null ? text.toString() : "";
                }
            }
        }
        return "";
    }

    public static void SetClipboard(String strText) {
        ClipboardManager cm = (ClipboardManager) PxEmbedMgr.GetMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip is stored as plain text with a null label.
            ClipData clipData = ClipData.newPlainText(null, strText);
            cm.setPrimaryClip(clipData);
        }
    }

    /**
     * 已 StartUp 时初始化 native 层的线程信息
     */
    public static void ThreadInit(){
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadInit();
        }else{
            PxLog.Error("PxEmbedMgr ThreadInit not startup!!!");
        }
    }

    /**
     * 已 StartUp 时释放 native 层的线程信息
     */
    public static void ThreadUnInit(){
        if (IsStartUp()) {
            PxEmbedNative.nativeThreadUnInit();
        }else{
            PxLog.Error("PxEmbedMgr ThreadUnInit not startup!!!");
        }
    }

    /**
     * Posts to the main looper and returns before StartUp runs; it uses the two-argument StartUp,
     * and ThreadInit only logs an error if that StartUp failed.
     */
    public static void MainThreadStartUp(final Activity activity, final int nInterval){
        Handler handle = new Handler( Looper.getMainLooper() );
        handle.post(new Runnable() {
            @Override
            public void run() {
                StartUp(activity, nInterval);
                ThreadInit();
            }
        });
    }

    public static void MainThreadShutDown(){
        Handler handle = new Handler( Looper.getMainLooper() );
        handle.post(new Runnable() {
            @Override
            public void run() {
                // ThreadUnInit needs the started state, so it runs before ShutDown.
                ThreadUnInit();
                ShutDown();
            }
        });
    }

    /**
     * Single view slot shared by the create and delete helpers below.
     */
    static PxView gPxEmbedView=null;

    public static void MainThreadCreatePxViewToMainUI(final Activity activity, final int nX, final int nY, final int nW, final int nH, final boolean bNativeView, final boolean bCoreAsync, final String strUrl){

        Handler handle = new Handler( Looper.getMainLooper() );
        handle.post(new Runnable() {
            @Override
            public void run() {

                // The check happens when the posted task runs, not when it is posted.
                if (!IsStartUp()){
                    return;
                }

                FrameLayout layoutMain = (FrameLayout) activity.findViewById(android.R.id.content);

                // Any earlier view is removed first, so these helpers keep at most one view in the
                // content layout.
                if (gPxEmbedView!=null) {

                    layoutMain.removeView(gPxEmbedView);
                    gPxEmbedView=null;
                }

                gPxEmbedView = new PxView(activity);
                // Size nW by nH, placed at nX, nY through the left and top margins; the view is
                // initialised before it is added and loads its URL last.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(nW, nH);
                params.setMargins(nX, nY, 0, 0);
                gPxEmbedView.setLayoutParams(params);
                gPxEmbedView.InitPxView(bNativeView, bCoreAsync);

                layoutMain.addView(gPxEmbedView);

                gPxEmbedView.LoadUrl(strUrl);

            }
        });
    }

    public static void MainThreadDeletePxViewToMainUI(final Activity activity){
        Handler handle = new Handler( Looper.getMainLooper() );
        handle.post(new Runnable() {
            @Override
            public void run() {


                // Does nothing when no view was created.
                if (gPxEmbedView!=null) {
                    FrameLayout layoutMain = (FrameLayout) activity.findViewById(android.R.id.content);
                    layoutMain.removeView(gPxEmbedView);
                    gPxEmbedView = null;
                }
            }
        });
    }
}
