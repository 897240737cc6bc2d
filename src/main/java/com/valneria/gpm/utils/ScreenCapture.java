/*
 * Captures the current activity's first SurfaceView as a JPEG and hands the bytes to native code.
 * captureNextFrame moves to the UI thread and registers a one-shot Choreographer callback, so the
 * capture happens at the next frame. That callback finds the surface view and calls
 * captureSurfaceView, which allocates a scaled bitmap on the background executor and requests a
 * PixelCopy whose result is delivered on the main looper. On success, compression and the native
 * hand-off run back on the same executor. Errors at each stage are logged and swallowed, so a
 * failed capture produces no output and no signal to the caller.
 */
package com.valneria.gpm.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.valneria.gpm.jni.GPMNativeHelper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScreenCapture {

  /**
   * One worker thread shared by all captures, so bitmap allocation and saving for successive
   * captures run one after another, never at the same time.
   */
  private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

  /**
   * Returns null when there is no activity or window, or when an exception occurs, which is
   * logged.
   */
  private static SurfaceView findSurfaceView(Activity activity) {
    if (activity == null) {
      return null;
    } else {
      try {
        Window mWindow = activity.getWindow();
        if (null == mWindow) {
          return null;
        }
        View decorView = mWindow.getDecorView();
        return findSurfaceView(decorView);
      } catch (Exception e) {
        GPMLogger.e(e.getMessage());
      }
    }
    return null;
  }

  /**
   * Searches depth-first in child-index order and returns the first match, so with several surface
   * views the earliest in tree order is captured.
   */
  private static SurfaceView findSurfaceView(View view) {
    if (view instanceof SurfaceView) {
      return (SurfaceView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        SurfaceView surfaceView = findSurfaceView(child);
        if (surfaceView != null) {
          return surfaceView;
        }
      }
    }
    return null;
  }

  private static void captureSurfaceView(SurfaceView surfaceView, ScreenCaptureBean bean) {
    if (surfaceView != null) {
      // Integer division: a 1080x2400 surface with scaling 2 gives a 540x1200 bitmap, and
      // PixelCopy scales the content to fit it. A scaling of 0 throws here, and the exception is
      // caught by doFrame's handler. A zero dimension makes createBitmap throw inside the
      // runnable, where it is caught.
      final int width = surfaceView.getWidth() / bean.mScaling;
      final int height = surfaceView.getHeight() / bean.mScaling;
      GPMLogger.i("captureSurfaceView");
      try {
        executorService.execute(new Runnable() {
          public void run() {
            try {
              final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
              GPMLogger.i("captureSurfaceView in executorService");
              // Completion is delivered through a main-looper Handler, so the worker thread is
              // free while the copy is in progress; saving is then posted back to the executor to
              // keep JPEG encoding off the main thread.
              PixelCopy.request(
                  surfaceView,
                  bitmap,
                  new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                      GPMLogger.d("onPixelCopyFinished");
                      // Only SUCCESS leads to saving; any other result code is logged and the
                      // bitmap is dropped.
                      if (copyResult == PixelCopy.SUCCESS) {
                        try {
                          executorService.execute(
                              new Runnable() {
                                public void run() {
                                  GPMLogger.i("saveBitmapToFile");
                                  saveBitmapToFile(bitmap, bean.mQuality);
                                  GPMLogger.i("saveBitmapToFile Fin");
                                }
                              });
                        } catch (Exception e) {
                          GPMLogger.e("run saveBitmapToFile " + e.getMessage());
                        }
                      } else {
                        GPMLogger.e("PixelCopy failed with result: " + copyResult);
                      }
                      GPMLogger.d("onPixelCopyFinished Fin");
                    }
                  },
                  new Handler(Looper.getMainLooper()));
            } catch (Exception e) {
              GPMLogger.e(e.getMessage());
            }
            GPMLogger.i("PixelCopy.request Fin");
          }
        });
      } catch (Exception e) {
        GPMLogger.e("run PixelCopy " + e.getMessage());
      }
    }
  }

  /**
   * quality is the JPEG quality (0 to 100) given to Bitmap.compress; scaling divides both
   * dimensions. Nothing happens if there is no current activity.
   */
  public static void captureNextFrame(int quality, int scaling) {
    final ScreenCaptureBean bean = new ScreenCaptureBean(quality, scaling);
    final Activity ac = ActivityHelper.getCurrentActivity();
    if (null != ac) {
      try {
        // Choreographer.getInstance is bound to the calling thread's Looper, so posting from the
        // UI thread ties the callback to main-thread frames.
        ac.runOnUiThread(
            new Runnable() {
              public void run() {
                try {
                  Choreographer.getInstance()
                      .postFrameCallback(
                          new Choreographer.FrameCallback() {
                            @Override
                            public void doFrame(long frameTimeNanos) {
                              GPMLogger.d("doFrame");
                              try {
                                // Removing the callback ensures it acts for this single frame
                                // only.
                                Choreographer.getInstance().removeFrameCallback(this);
                                // The view tree is searched at frame time rather than at request
                                // time, so the capture reflects the views present then.
                                SurfaceView surfaceView = findSurfaceView(ac);
                                captureSurfaceView(surfaceView, bean);
                              } catch (Exception e) {
                                GPMLogger.e("doFrame " + e.getMessage());
                              }
                              GPMLogger.d("doFrame Fin");
                            }
                          });
                } catch (Exception e) {
                  GPMLogger.e(e.getMessage());
                }
              }
            });
      } catch (Exception e) {
        GPMLogger.e("captureNextFrame-runOnUiThread: " + e.getMessage());
      }
    }
  }

  private static void saveBitmapToFile(Bitmap bitmap, int quality) {
    if (bitmap == null) {
      GPMLogger.e("Bitmap is null");
      return;
    }

    try {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The whole encoded image is held in memory and copied out by toByteArray before the native
      // call.
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
      GPMNativeHelper.saveScreenCapturePng(stream.toByteArray());
      stream.close();
    } catch (Exception e) {
      GPMLogger.e("Error closing ByteArrayOutputStream");
    }
  }

  /**
   * Carries quality and scaling from captureNextFrame through the UI, frame and executor callbacks
   * to the capture and save steps.
   */
  static class ScreenCaptureBean {
    private int mQuality;
    private int mScaling;

    public ScreenCaptureBean(int quality, int scaling) {
      mQuality = quality;
      mScaling = scaling;
    }
  }
}
