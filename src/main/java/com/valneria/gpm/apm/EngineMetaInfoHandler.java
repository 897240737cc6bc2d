/*
 * Keeps one process-wide record of engine and graphics metadata, which setEngineMetaInfo fills and
 * getEngineMetaInfo's getters read. getGpuInfo works out the GPU vendor, renderer and version. For
 * any engine type but Unity it tries, in order, the stored record, the copy in SharedPreferences
 * "apm_cfg", and then a live query (OpenGL ES strings or the native Vulkan helper). It then writes
 * the result back to that cache. All three GPU-info methods lock the class object, so lookups and
 * cache writes never interleave with each other. "NA" marks an unknown value throughout.
 */
package com.valneria.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

public class EngineMetaInfoHandler {

	public static enum EngineType {
		Unity,
		Unreal,
		UnKnow
	}
	
	/**
	 * Three strings describing the GPU, where "NA" in any of them means that value is not known.
	 */
	public static class GpuInfo {
		private String mVendor = "NA";
		private String mRender = "NA";
		private String mVersion = "NA";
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
		 * True only when all three fields are non-null and none equals "NA"; ("v", "r", "NA") is
		 * invalid, so getGpuInfo keeps looking for a better source.
		 */
		public boolean isValid() {
			return mVendor != null && mRender != null && mVersion != null && !mVendor.equals("NA") && !mRender.equals("NA") && !mVersion.equals("NA");
		}
	}
	
	private GpuInfo mGpuInfo;
	private int mGraphicApi;
	private EngineType mEngineType;
	private int mGraphicMemSz;
	private boolean mGraphicMT;
	private String mEngineVersion;
	private int mSupportRenderTargetCount;
	private boolean mIsOpenGLES;
	/**
	 * Not set by the constructor, so it stays 0 until setEngineMetaInfo runs.
	 */
	private int mBuildType;
	/**
	 * Created eagerly with every value unknown, so getters and getGpuInfo never see a null
	 * instance before setEngineMetaInfo is called.
	 */
	private static EngineMetaInfoHandler sMetaInfoSingleton = new EngineMetaInfoHandler(EngineType.UnKnow, "NA", 0, "NA", "NA", "NA", 0, 0, 0, 0);

	private EngineMetaInfoHandler(EngineType engine, String engineVersion, int graphicApi, String vendor, String render, String version, int memSz, int enableMT, int renderTargetCount, int openGles) {
		mGpuInfo = new GpuInfo(vendor, render, version);
		mEngineType = engine;
		mEngineVersion = engineVersion;
		mGraphicApi = graphicApi;
		mGraphicMemSz = memSz;
		// Only 1 counts as true; 0, 2 or -1 all give false, and the same rule applies to the
		// OpenGL ES flag.
		mGraphicMT = enableMT == 1 ? true : false;
		mSupportRenderTargetCount = renderTargetCount;
		mIsOpenGLES = openGles == 1 ? true : false;
	}

	public static EngineMetaInfoHandler getEngineMetaInfo() {
		return sMetaInfoSingleton;
	}

	public static void setEngineMetaInfo(EngineType engine, String engineVersion, int graphicApi, String vendor, String render, String version, int graphicMemSz, int graphicMT, int renderTargetCount, int openGLES, int debugBuild) {
		// Replaces the GpuInfo object rather than updating it, so a GpuInfo a caller got earlier
		// from getGpuInfo keeps its old values.
		sMetaInfoSingleton.mGpuInfo = new GpuInfo(vendor, render, version);
		sMetaInfoSingleton.mEngineType = engine;
		sMetaInfoSingleton.mEngineVersion = engineVersion;
		sMetaInfoSingleton.mGraphicApi = graphicApi;
		sMetaInfoSingleton.mGraphicMemSz = graphicMemSz;
		sMetaInfoSingleton.mGraphicMT = (graphicMT == 1 ? true : false);
		sMetaInfoSingleton.mSupportRenderTargetCount = renderTargetCount;
		sMetaInfoSingleton.mIsOpenGLES = (openGLES == 1 ? true : false);
		sMetaInfoSingleton.mBuildType = debugBuild;
		GPMLogger.d("" + String.format("GPU: %s %s %s\n EngineType: %d\n GraphicsApi: %d\nGraphicMemInfo: %d\n GraphicMT: %d\n SupportRenderTargetCount: %d\n OpenGLES: %d\n debugBuild: %d", vendor, render, version, engine.ordinal(), graphicApi, graphicMemSz, graphicMT, renderTargetCount, openGLES, debugBuild));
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

	public int getBuildType() {
		return mBuildType;
	}

	public static GpuInfo getGpuInfo(Context context, boolean readCacheOnly) {
		synchronized(EngineMetaInfoHandler.class) {
			try{
				// For Unity nothing is queried or cached; the method just returns whatever
				// setEngineMetaInfo stored.
				if(sMetaInfoSingleton.mEngineType == EngineType.Unity) {
					GPMLogger.d("Unity Engine");
					GPMLogger.d("Unity engine return gpu info");
				} else {
					if (sMetaInfoSingleton.mGpuInfo.isValid() == true) {
						GPMLogger.d("ue engine, check gpu valid true");
						return sMetaInfoSingleton.mGpuInfo;
					}

					GpuInfo cachedInfo = readGpuInfoByCache(context);
					// Cache-only callers get the stored copy even when it is invalid, and the
					// singleton is left untouched.
					if (readCacheOnly) {
						return cachedInfo;
					}
					if (cachedInfo.isValid() == true) {
						GPMLogger.d("ue engine, gpu cached valid, return");
						sMetaInfoSingleton.mGpuInfo = cachedInfo;
						return cachedInfo;
					}
					GPMLogger.v("Gfx info read by apis");
					// The glGetString calls need a GL context current on the calling thread; any
					// string still null afterwards falls back to "NA".
					if(sMetaInfoSingleton.mIsOpenGLES) {
						GPMLogger.d("UE OpenGLES");
						String render = GLES20.glGetString(GLES20.GL_RENDERER);
						String version = GLES20.glGetString(GLES20.GL_VERSION);
						String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
						if(render == null) {
							render = GLES30.glGetString(GLES20.GL_RENDERER);
							if(render == null) {
								render = "NA";
							}
						}
						if(version == null) {
							version = GLES30.glGetString(GLES20.GL_VERSION);
							if(version == null) {
								version = "NA";
							}
						}
						if(vendor == null) {
							vendor = GLES30.glGetString(GLES20.GL_VENDOR);
							if(vendor == null) {
								vendor = "NA";
							}
						}

						// Updates the shared GpuInfo in place, so any caller already holding this
						// object sees the new strings.
						sMetaInfoSingleton.mGpuInfo.setGpuDevice(vendor, render, version);
						GPMLogger.d("ue engine glse, write gpu info ");
					} else {
						GPMLogger.d("UE Vulkan");
						sMetaInfoSingleton.mGpuInfo = GPMNativeHelper.getGpuInfoByVulkan();
						GPMLogger.d("ue engine vulkan, write gpu info ");
					}
					// Saved even if some fields are still "NA"; a later call then reads that
					// cache, finds it invalid, and queries again.
					writeGpuInfoInCache(context, sMetaInfoSingleton.mGpuInfo);
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}

			return sMetaInfoSingleton.mGpuInfo;
		}
	}

	/**
	 * Gives an all-"NA" GpuInfo when there is no context, and uses "NA" for each key that was
	 * never saved, so the result always needs an isValid check.
	 */
	private static GpuInfo readGpuInfoByCache(Context context) {
		synchronized (EngineMetaInfoHandler.class) {

			GpuInfo retGfxInfo = new GpuInfo("NA", "NA", "NA");
			if (context == null) {
				return retGfxInfo;
			}
			SharedPreferences prefs = context.getSharedPreferences("apm_cfg",
					Context.MODE_PRIVATE);
			if (prefs != null) {
				String vendor = prefs.getString("gpuvendor", "NA");
				String render = prefs.getString("gpurender", "NA");
				String version = prefs.getString("gpuversion", "NA");

				retGfxInfo = new GpuInfo(vendor, render, version);
			}
			return retGfxInfo;
		}
	}

	private static void writeGpuInfoInCache(Context context, GpuInfo info) {
		synchronized (EngineMetaInfoHandler.class) {

			if (context == null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
			if (prefs != null) {

				SharedPreferences.Editor editor = prefs.edit();

				if (editor == null) {
					return;
				}

				editor.putString("gpuvendor", info.getVendor());
				editor.putString("gpurender", info.getRender());
				editor.putString("gpuversion", info.getVersion());

				// commit writes synchronously while the class lock is still held, so a following
				// read in this process sees all three keys together.
				editor.commit();

				GPMLogger.v("WriteGfxInfoInCache");
			}

			else {
				GPMLogger.e("WriteGpuInfoInCache error");
			}
		}
	}

}
