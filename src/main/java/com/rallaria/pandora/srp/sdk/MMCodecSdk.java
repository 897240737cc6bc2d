/*
 * Java front for the native codec and recording library. A static block loads the native libraries
 * once, records whether loading worked, and creates the single instance. Its native methods cover
 * recording control, audio readout, clip cutting and merging, and timestamps. Check
 * isSystemLoadSuccess() first, because a native method whose library failed to load throws
 * UnsatisfiedLinkError when called.
 */
package com.rallaria.pandora.srp.sdk;

import android.content.res.AssetManager;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class MMCodecSdk
{
  private static final String TAG = "PSR MMCodecSdk";
  private static volatile MMCodecSdk sInstance;
  private static boolean isLoadSuccess;

  /**
   * The base library loads before the codec library, and the third library only when the
   * music-in-game setting is on. A link failure sets the flag to false but still lets the class
   * finish initializing.
   */
  static
  {
    try
    {
      System.loadLibrary("avbase");
      System.loadLibrary("MMCodecSdk");

      if (DefaultSettings.getInstance().getSupportMusicInGame()) {
        System.loadLibrary("WGRecorder");
      }
      isLoadSuccess = true;
      LogUtil.i(TAG, "isloadSuccess true: ");
    } catch (UnsatisfiedLinkError e) {
      isLoadSuccess = false;
      LogUtil.e(TAG, e.getMessage(), e);
    }
    // Created whether or not loading succeeded, so getInstance() never returns null once the class
    // is initialized.
    sInstance = new MMCodecSdk();
  }

  public boolean isSystemLoadSuccess() {
    return isLoadSuccess;
  }

  /**
   * 不允许直接实例化,请使用getInstance()获取
   */
  private MMCodecSdk() {
  }

  /**
   * 获取单例
   */
  public static MMCodecSdk getInstance() {
    return sInstance;
  }

  public native void SetQmiVersion(int qmiVersion);

  public native boolean ReadLogoFromAssets(AssetManager assetManager, String key);

  public native boolean SetCallback(Class<?> cls, RecordCallback recordCallback);

  public native boolean ReleaseCallback();

  public native boolean StartRecord(int width, int height, int framerate, int bitrate, int delayCount, int audioSamplesPerFrame, int dstBpsPerSample, int journalMode, String logDir, String articulationDir, String tmpDir, Class<?> recorderClass, RecordCallback recordCallback, long startTime, int upperLayer, String serverJsonVersion, int sdkVersion, int recorderType);

  public native void OnRecordeFrame();

  public native void StopRecord();

  public native void StartRecord();

  public native void SetWwiseListenerStatus(boolean status);

  public native void EnableVariableIsRecording(boolean enable);

  /**
   * WwiseAudioRecorder.init uses the result only when it has exactly three entries, read as
   * channel count, sample rate and bits per sample.
   */
  public native int[] GetAudioConfig();

  /**
   * A zero result makes WwiseAudioRecorder fall back to its 4096 default.
   */
  public native int GetAudioSamplesPerFrame();

  /**
   * WwiseAudioRecorder turns results of zero or below into 0.
   */
  public native int ReadAudioData(ByteBuffer paramByteBuffer, int paramInt);

  public native void SetLogLevel(int paramInt);

  public native void getLiveInfo(String url, int videoSrcSize,int framerate, byte[] audioData, long deviceSpecs);

  public native void getCameraInfo(byte[] yuvData, int pixelFmt, int width, int height, int angle, int isFrontCamera);

  public native int BeginDraw();

  public native int EndDraw();

  public native int CallMethod(int operator, int param1, int param2, int param3, int param4, int param5);

  public native int CutWithExtraAudio(String destDirectory, VideoCutAudioInfo[] videoCutAudioInfoArr, long[] bgmCutAudioInfo, long[] arg4, String arg5, String arg6);

  public native int VideoCutMerge(VideoCutAudioInfo[] videoCutAudioInfoArr);

  public native int SpeedVideoWithExtraAudio(String destDirectory, VideoCutAudioInfo[] videoCutAudioInfoMainArr, VideoCutAudioInfo[] videoCutAudioInfoAssistant, String title, String extraInfo);

  public native String NativeGetPackageName();

  public native int setTimeStamp(String title, String[] types, long[] startTime, long[] endTime, int[] priorities);

  /**
   * Same as the five-array overload, plus a second pair of start and end arrays.
   */
  public native int setTimeStamp(String title, String[] types, long[] startTime, long[] endTime, int[] priorities, long[] startTime2, long[] endTime2);

  public native int setTimeStampAll(String title, String priority, long[] names, long[] startTime);

  public native float[] GetMediaInfo(String destDirectory);

  public native boolean DecodeAudioToFile(String bgmPath, String pcmPath, int startTime);

  public native boolean AudioDecode(AssetManager assetManager, String destDirectory, int index);

  public native void setManufacAndModel(String priority, String title);

}
