/*
 * A process-wide singleton holds engine and graphics metadata that setEngineMetaInfo pushes in,
 * starting from UnKnow/"NA"/zero defaults. getGpuInfo picks where the GPU vendor, renderer and
 * version come from based on the stored engine type. For Unity it returns the pushed values. For
 * Unreal on OpenGL ES it tries, in order, the pushed values if valid, then the "apm_cfg"
 * SharedPreferences cache, then live glGetString queries, which it writes back to that cache. Any
 * other case returns the stored values unchanged.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class EngineMetaInfoHandler {
    // Engine Type
    public enum EngineType {
        Unity,
        Unreal,
        UnKnow,
    }

    private EngineType mEngineType;

    private String mEngineVersion;
    // Graphic API
    private int mGraphicApi;
    // Graphic Memory Info
    private int mGraphicMemSz;
    // Multi Thread
    private boolean mGraphicMT;
    // Support Multi-RenderTarget Count
    private int mSupportRenderTargetCount;

    // Gpu Vendor Info
    public static class GpuInfo {
        private String mVendor = Constant.APM_CFG_GPU_NA;
        private String mRender = Constant.APM_CFG_GPU_NA;
        private String mVersion = Constant.APM_CFG_GPU_NA;

        public GpuInfo(String vendor, String render, String version) {
            setGpuDevice(vendor, render, version);
        }

        public void setGpuDevice(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;
        }

        public String getVendor() {
            return mVendor;
        }

        public String getRender() {
            return mRender;
        }

        public String getVersion() {
            return mVersion;
        }

        /**
         * True only when all three fields are non-null and none equals "NA". For example ("A",
         * "B", "NA") gives false, and so does (null, "B", "C").
         */
        public boolean isValid() {
            if (mVendor == null
                    || mRender == null
                    || mVersion == null) {
                return false;
            }

            return !mVendor.equals(Constant.APM_CFG_GPU_NA)
                    && !mRender.equals(Constant.APM_CFG_GPU_NA)
                    && !mVersion.equals(Constant.APM_CFG_GPU_NA);
        }
    }

    /**
     * Shared object handed out by getGpuInfo. The GL branch mutates it in place, while
     * setEngineMetaInfo and the cache branch replace it, so a reference a caller already holds
     * sees only the in-place updates.
     */
    private GpuInfo mGpuInfo;

    private boolean mIsOpenGLES;

    // The static instance
    private static EngineMetaInfoHandler sMetaInfoSingleton = new EngineMetaInfoHandler(
            EngineType.UnKnow,
            Constant.APM_CFG_GPU_NA,
            0,
            Constant.APM_CFG_GPU_NA,
            Constant.APM_CFG_GPU_NA,
            Constant.APM_CFG_GPU_NA,
            0,
            0,
            0,
            0
    );

    // private ctor
    private EngineMetaInfoHandler(
            EngineType engineType,
            String engineVersion,
            int graphicApi,
            String gpuVendor,
            String gpuRender,
            String gpuVersion,
            int graphicMemSz,
            int graphicMT,
            int supportRenderTargetCount,
            int openGLES) {
        mGpuInfo = new GpuInfo(gpuVendor, gpuRender, gpuVersion);
        mEngineType = engineType;
        mEngineVersion = engineVersion;
        mGraphicApi = graphicApi;
        mGraphicMemSz = graphicMemSz;
        mGraphicMT = (graphicMT == 1);
        mSupportRenderTargetCount = supportRenderTargetCount;
        mIsOpenGLES = (openGLES == 1);
    }

    /**
     * Always returns the same instance; setEngineMetaInfo mutates it rather than replacing it, so
     * held references see new values.
     */
    public static EngineMetaInfoHandler getEngineMetaInfo() {
        return sMetaInfoSingleton;
    }

    /**
     * Overwrites every field of the singleton. The int flags graphicMT and openGLES become true
     * only when they equal 1.
     */
    public static void setEngineMetaInfo(
            EngineType engineType,
            String engineVersion,
            int graphicApi,
            String gpuVendor,
            String gpuRender,
            String gpuVersion,
            int graphicMemSz,
            int graphicMT,
            int supportRenderTargetCount,
            int openGLES) {
        sMetaInfoSingleton.mGpuInfo = new GpuInfo(gpuVendor, gpuRender, gpuVersion);
        sMetaInfoSingleton.mEngineType = engineType;
        sMetaInfoSingleton.mEngineVersion = engineVersion;
        sMetaInfoSingleton.mGraphicApi = graphicApi;
        sMetaInfoSingleton.mGraphicMemSz = graphicMemSz;
        sMetaInfoSingleton.mGraphicMT = (graphicMT == 1);
        sMetaInfoSingleton.mSupportRenderTargetCount = supportRenderTargetCount;
        sMetaInfoSingleton.mIsOpenGLES = (openGLES == 1);

        // engineType must be non-null because ordinal() is called on it here.
        String info = String.format("GPU: %s %s %s\n EngineType: %d\n GraphicsApi: %d\nGraphicMemInfo: %d\n " +
                        "GraphicMT: %d\n SupportRenderTargetCount: %d\n OpenGLES: %d",
                gpuVendor,
                gpuRender,
                gpuVersion,
                engineType.ordinal(),
                graphicApi,
                graphicMemSz,
                graphicMT,
                supportRenderTargetCount,
                openGLES);
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }
    public int getGraphicApi() {
        return mGraphicApi;
    }
    public int getGraphicMemInfo() {
        return mGraphicMemSz;
    }
    public boolean isGraphicMT() {
        return mGraphicMT;
    }
    public int getSupportRenderTargetCount() {
        return mSupportRenderTargetCount;
    }
    public boolean isOpenGLES() {
        return mIsOpenGLES;
    }

    // get gpu info
    public synchronized static GpuInfo getGpuInfo(Context context, boolean bQuickAPM) {
        // Any exception, from preferences or GL calls, is swallowed, and the current stored
        // GpuInfo is returned by the last line.
        try {
            if (sMetaInfoSingleton.mEngineType == EngineType.Unity) {
                GPMLogger.d("Unity Engine");

                // unity engine return directly
                GPMLogger.d("Unity engine return gpu info");
                return sMetaInfoSingleton.mGpuInfo;
            } else if (sMetaInfoSingleton.mEngineType == EngineType.Unreal && sMetaInfoSingleton.mIsOpenGLES) {
                GPMLogger.d("UE OpenGLES");
                // A valid pushed or previously resolved value returns with no preference or GL
                // access.
                if (sMetaInfoSingleton.mGpuInfo.isValid()) {
                    GPMLogger.d("ue engine, check gpu valid true");
                    return sMetaInfoSingleton.mGpuInfo;
                }
                GpuInfo cachedGpuInfo = readGpuInfoByCache(context);

                // quick mode returns the cached data directly
                if (bQuickAPM) {
                    return cachedGpuInfo;
                }

                if (cachedGpuInfo.isValid()) {
                    GPMLogger.d("ue engine, gpu cached valid, return");
                    // Adopting the valid cache means the next call returns at the isValid check
                    // above without reading preferences again.
                    sMetaInfoSingleton.mGpuInfo = cachedGpuInfo;
                    return sMetaInfoSingleton.mGpuInfo;
                }

                GPMLogger.v("Gfx info read by apis");

                // vendor, renderer, version
                String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                String version = GLES20.glGetString(GLES20.GL_VERSION);

                if (vendor == null) {
                    vendor = GLES30.glGetString(GLES20.GL_VENDOR);
                    if (vendor == null) {
                        vendor = Constant.APM_CFG_GPU_NA;
                    }
                }

                if (renderer == null) {
                    renderer = GLES30.glGetString(GLES20.GL_RENDERER);
                    if (renderer == null) {
                        renderer = Constant.APM_CFG_GPU_NA;
                    }
                }

                if (version == null) {
                    version = GLES30.glGetString(GLES20.GL_VERSION);
                    if (version == null) {
                        version = Constant.APM_CFG_GPU_NA;
                    }
                }

                // Written even if some fields stayed "NA". In that case isValid stays false, so
                // the next Unreal GLES call skips both shortcuts and queries GL again.
                sMetaInfoSingleton.mGpuInfo.setGpuDevice(vendor, renderer, version);
                // write cache
                writeGpuInfoInCache(context, sMetaInfoSingleton.mGpuInfo);
                GPMLogger.d("ue engine, write gpu info ");
                return sMetaInfoSingleton.mGpuInfo;
            }
        } catch (Exception e) {
        }

        return sMetaInfoSingleton.mGpuInfo;
    }

    /**
     * Returns all-"NA" for a null context. Keys missing from "apm_cfg" also default to "NA", so a
     * first run yields an invalid GpuInfo.
     */
    private static synchronized GpuInfo readGpuInfoByCache(Context context) {
        String vendor = Constant.APM_CFG_GPU_NA;
        String render = Constant.APM_CFG_GPU_NA;
        String version = Constant.APM_CFG_GPU_NA;

        if (context == null) {
            return new GpuInfo(vendor, render, version);
        }

        // The file name must match the one in writeGpuInfoInCache, or reads will never see written
        // values.
        SharedPreferences pref = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (null != pref) {
            vendor = pref.getString(Constant.APM_CFG_GPU_VENDOR, Constant.APM_CFG_GPU_NA);
            render = pref.getString(Constant.APM_CFG_GPU_RENDERER, Constant.APM_CFG_GPU_NA);
            version = pref.getString(Constant.APM_CFG_GPU_VERSION, Constant.APM_CFG_GPU_NA);
        }

        return new GpuInfo(vendor, render, version);
    }

    /**
     * Does nothing for a null context. Shares the class lock with getGpuInfo, which calls it while
     * already holding that lock.
     */
    private static synchronized void writeGpuInfoInCache(Context context, GpuInfo gpuInfo) {
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (null != pref) {
            SharedPreferences.Editor editor = pref.edit();
            if (null == editor) {
                return;
            } else {
                editor.putString(Constant.APM_CFG_GPU_VENDOR, gpuInfo.getVendor());
                editor.putString(Constant.APM_CFG_GPU_RENDERER, gpuInfo.getRender());
                editor.putString(Constant.APM_CFG_GPU_VERSION, gpuInfo.getVersion());
                // commit() writes to storage synchronously before returning, unlike apply(); its
                // boolean result is not checked.
                editor.commit();
                GPMLogger.v("WriteGfxInfoInCache");
                return;
            }
        }

        // Reached only when getSharedPreferences returned null.
        GPMLogger.e("WriteGpuInfoInCache error");
    }
}
