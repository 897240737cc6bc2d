package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Output paths of the recorder. Everything lives under the app's external files dir
 * "GameJoyRecorder", or under files/GameJoyRecorder when there is no external storage.
 */
public class PathUtil {
    private static final String TAG = "PSR PathUtil";
    private static final String ROOT_DIR = "GameJoyRecorder";
    private static final String TMP_DIR = "TMP";
    private static final String IMG_DIR = "IMG";

    private static File getBaseDir() {
        Context context = SRCommon.getContext();
        File dir = context.getExternalFilesDir(ROOT_DIR);
        if (dir == null) {
            dir = new File(context.getFilesDir(), ROOT_DIR);
        }
        return dir;
    }

    private static File makeDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "can not create dir " + dir.getAbsolutePath());
        }
        return dir;
    }

    private static String createTimeStamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * Type 2 (manual recording) goes to the TMP subfolder, which is stripped from the path once
     * the file is complete. Other types are written to the base dir.
     */
    public static String createVideoFilePathTmp(int type) {
        File dir = getBaseDir();
        if (type == 2) {
            dir = new File(dir, TMP_DIR);
        }
        makeDir(dir);
        return new File(dir, "PSR_" + createTimeStamp() + ".mp4").getAbsolutePath();
    }

    public static String createVideoFilePath(int index, int type) {
        File dir = makeDir(getBaseDir());
        return new File(dir, type + "_" + createTimeStamp() + "_" + index + ".mp4").getAbsolutePath();
    }

    /**
     * Returns null when the image dir cannot be created.
     */
    public static String createImgPath(int width, int height) {
        File dir = makeDir(new File(getBaseDir(), IMG_DIR));
        if (!dir.isDirectory()) {
            return null;
        }
        return new File(dir, createTimeStamp() + "_" + width + "x" + height + ".png").getAbsolutePath();
    }

    public static String getFileDir(String path) {
        return new File(path).getParent();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * A relative path is taken from the app's external files dir. Returns null when the file is
     * missing or cannot be decoded.
     */
    public static Bitmap getImageFromExtStorage(Context context, String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            File extDir = context.getExternalFilesDir(null);
            if (extDir == null) {
                return null;
            }
            file = new File(extDir, path);
        }
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Returns null when the asset is missing or cannot be decoded.
     */
    public static Bitmap getImageFromAsset(Context context, String name) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(name);
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            LogUtil.e(TAG, "getImageFromAsset failed: " + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
