package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies recordings into the public video collection and resolves media URIs.
 */
public class GalleryUtils {
    private static final String TAG = "PSR GalleryUtils";
    private static final String VIDEO_MIME_TYPE = "video/mp4";

    /**
     * From API 29 the video is inserted through MediaStore under Movies/albumName; below that it
     * is copied to the public Movies/albumName dir and scanned. The listener gets the new URI, or
     * null on any failure.
     */
    public static void saveVideo2Gallery(Activity activity, String path, String albumName,
                                         MediaScannerConnection.OnScanCompletedListener listener) {
        try {
            File srcFile = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = activity.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, srcFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_MIME_TYPE);
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + albumName);
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    LogUtil.e(TAG, "insert video failed: " + path);
                    listener.onScanCompleted(path, null);
                    return;
                }

                try {
                    OutputStream out = resolver.openOutputStream(uri);
                    if (out == null) {
                        throw new IOException("no output stream for " + uri);
                    }
                    InputStream in;
                    try {
                        in = new FileInputStream(srcFile);
                    } catch (IOException e) {
                        out.close();
                        throw e;
                    }
                    copy(in, out);

                    values.clear();
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);
                } catch (Exception e) {
                    resolver.delete(uri, null, null);
                    throw e;
                }
                listener.onScanCompleted(path, uri);
            } else {
                File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), albumName);
                if (!albumDir.exists() && !albumDir.mkdirs()) {
                    throw new IOException("can not create dir " + albumDir.getAbsolutePath());
                }
                File destFile = new File(albumDir, srcFile.getName());
                InputStream in = new FileInputStream(srcFile);
                OutputStream out;
                try {
                    out = new FileOutputStream(destFile);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                copy(in, out);
                MediaScannerConnection.scanFile(activity,
                        new String[]{destFile.getAbsolutePath()},
                        new String[]{VIDEO_MIME_TYPE},
                        listener);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "saveVideo2Gallery failed: " + e.getMessage());
            listener.onScanCompleted(path, null);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /**
     * Returns the number of deleted rows, or -1 on failure.
     */
    public static int deleteVideoWithUri(Activity activity, String uri) {
        try {
            return activity.getContentResolver().delete(Uri.parse(uri), null, null);
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteVideoWithUri failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Opens the media for reading and hands the raw descriptor to the caller, who must close it.
     * Returns -1 on failure.
     */
    public static int accessVideoFromUri(Activity activity, String uri) {
        try {
            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(Uri.parse(uri), "r");
            if (pfd == null) {
                return -1;
            }
            return pfd.detachFd();
        } catch (Exception e) {
            LogUtil.e(TAG, "accessVideoFromUri failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * A file: URI gives its path; any other URI is looked up in its DATA column. Returns "" when
     * neither gives a path.
     */
    public static String getFilePathByUri(Activity activity, String uri) {
        Uri parsed = Uri.parse(uri);
        if (ContentResolver.SCHEME_FILE.equals(parsed.getScheme())) {
            return parsed.getPath();
        }

        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(parsed,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getFilePathByUri failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
