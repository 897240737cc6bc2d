/*
 * Copies an existing image or video file into the shared media collection on API 29 and later,
 * returning the path part of the new content URI, or null otherwise. Both methods follow the same
 * sequence: check that the source exists, derive a display name and MIME type from the path,
 * insert a MediaStore row under a fixed relative folder, then stream the bytes into that row
 * through the content resolver. A failed copy deletes the inserted row, and the finally block
 * closes both streams whether the copy returned or threw. Below API 29 nothing is written.
 */
package com.tencent.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaUtil {
    private static final String TAG = "MediaUtil";

    /**
     * Returns null for a null or empty path, a missing file, an SDK below Q or a failed copy; on
     * success it returns the path part of the content URI, not a filesystem path.
     */
    public static String InsertImage(Context context, String imagePath) {
        Log.i(TAG, "imagePath = " + imagePath);
        if (null != imagePath && imagePath.length() > 0) {
            File srcFile = new File(imagePath);
            if (!srcFile.exists()) {
                Log.e(TAG, "!srcFile.exists()!");
                return null;
            }
            FileInputStream fis = null;
            OutputStream os = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Keeps the text after the last slash, so "/sdcard/DCIM/shot.jpg" gives
                // "shot.jpg"; with no slash lastIndexOf is -1, the start index becomes 0 and the
                // whole string is kept; a trailing slash leaves an empty name, handled below.
                String filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                if (null == filename || filename.length() <= 0) {
                    // The fallback name is built from the millisecond clock and has no extension,
                    // so its MIME type stays PNG.
                    filename = "Lgame_" + System.currentTimeMillis();
                }
                String mimeType = "image/png";
                // Only lowercase .jpg and .jpeg switch to JPEG; every other ending, including .JPG
                // or .gif, is recorded as PNG.
                if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")) {
                    mimeType = "image/jpeg";
                }
                Uri mImageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentValues newImage = new ContentValues();
                newImage.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                newImage.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                newImage.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ScreenCapture");
                // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
                // 1000.
                newImage.put(MediaStore.Images.Media.DATE_ADDED,  System.currentTimeMillis() / 1000);
                // The MediaStore row is created before any bytes are written, so a failure in the
                // copy below removes that row again.
                Uri imageUri = context.getContentResolver().insert(mImageCollection, newImage);
                try {
                    os = context.getContentResolver().openOutputStream(imageUri);
                    fis = new FileInputStream(srcFile);
                    Log.i(TAG, "start output image!!!");
                    int r = 0;
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks until read returns -1 at end of file, flushing
                    // after each chunk is written.
                    while ((r = fis.read(buf)) != -1) {
                        os.write(buf, 0, r);
                        os.flush();
                    }
                    Log.i(TAG, "end output image!!!");
                    Log.i(TAG, "imageUri.getPath() = " + imageUri.getPath());
                    // Returning from inside try still runs finally, so both streams are closed
                    // before the caller receives the path.
                    return imageUri.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (imageUri != null) {
                        context.getContentResolver().delete(imageUri, null, null);
                    }
                } finally {
                    // Each close has its own try, so a failure closing the output stream does not
                    // stop the input stream from being closed.
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Older releases get no copy here; the method falls through to return null.
                Log.i(TAG, "SDK < API 29, please use c# function!!");
            }
        }
        return null;
    }

    /**
     * Mirrors InsertImage step for step, but always records video/mp4 whatever the file extension,
     * and places the file under the Movies folder instead of Pictures.
     */
    public static String InsertVideo(Context context, String videoPath) {
        Log.i(TAG, "imagePath = " + videoPath);
        if (null != videoPath && videoPath.length() > 0) {
            File srcFile = new File(videoPath);
            if (!srcFile.exists()) {
                Log.e(TAG, "!srcFile.exists()!");
                return null;
            }
            FileInputStream fis = null;
            OutputStream os = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String filename = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                if (null == filename || filename.length() <= 0) {
                    filename = "Lgame_" + System.currentTimeMillis();
                }
                String mimeType = "video/mp4";
                Uri mVideoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentValues newVideo = new ContentValues();
                newVideo.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
                newVideo.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
                newVideo.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/VideoCapture");
                newVideo.put(MediaStore.Video.Media.DATE_ADDED,  System.currentTimeMillis() / 1000);
                // As with images, the row exists before the copy starts and is removed if the
                // copy fails.
                Uri videoUri = context.getContentResolver().insert(mVideoCollection, newVideo);
                try {
                    os = context.getContentResolver().openOutputStream(videoUri);
                    fis = new FileInputStream(srcFile);
                    Log.i(TAG, "start output video!!!");
                    int r = 0;
                    byte[] buf = new byte[1024];
                    while ((r = fis.read(buf)) != -1) {
                        os.write(buf, 0, r);
                        os.flush();
                    }
                    Log.i(TAG, "end output video!!!");
                    Log.i(TAG, "videoUri.getPath() = " + videoUri.getPath());
                    return videoUri.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (videoUri != null) {
                        context.getContentResolver().delete(videoUri, null, null);
                    }
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i(TAG, "SDK < API 29, please use c# function!!");
            }
        }
        return null;
    }
}
