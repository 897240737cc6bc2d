package com.valneria.gpm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers; a name is relative to the app's files folder unless it says otherwise. */
public class FileUtil {
    private static final long KEEP_MS = 7L * 24 * 3600 * 1000;

    public static void CreateFolder(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists() && !dir.mkdirs()) {
            GPMLogger.e("create folder failed: " + dir);
        }
    }

    /** Deletes the files in files/valneria that are older than seven days. */
    public static void cleanSpace(Context context) {
        File[] files = new File(context.getFilesDir(), "valneria").listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isFile() && now - f.lastModified() > KEEP_MS && !f.delete()) {
                GPMLogger.e("clean failed: " + f);
            }
        }
    }

    /** A debug marker lies in the device's local tmp folder. */
    public static boolean CheckDebugFile(String name) {
        return new File("/data/local/tmp", name).exists();
    }

    public static boolean checkFileExists(Context context, String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    public static byte[] readFile2Bytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            GPMLogger.e("read file error: " + e.getMessage());
            return null;
        }
    }

    /** Copies an asset to files/dest; a missing asset returns false and leaves dest as it was. */
    public static boolean cpAssetFile(Context context, String asset, String dest) {
        InputStream in;
        try {
            in = context.getAssets().open(asset);
        } catch (IOException e) {
            GPMLogger.i("no asset " + asset);
            return false;
        }
        return copy(in, new File(context.getFilesDir(), dest));
    }

    public static boolean deleteFile(Context context, String name) {
        return new File(context.getFilesDir(), name).delete();
    }

    public static boolean cpFileWithCtx(Context context, String src, String dst) {
        try {
            return copy(new FileInputStream(new File(context.getFilesDir(), src)), new File(context.getFilesDir(), dst));
        } catch (IOException e) {
            GPMLogger.e("copy file error: " + e.getMessage());
            return false;
        }
    }

    private static boolean copy(InputStream from, File to) {
        try (InputStream in = from; OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            GPMLogger.e("copy file error: " + e.getMessage());
            return false;
        }
    }
}
