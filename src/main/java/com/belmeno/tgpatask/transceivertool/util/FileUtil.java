package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    /** The app's external files directory, else its internal one. */
    public static String getExFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExsits(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[FileUtil.createFile] " + e.toString());
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static String getStringFromFile(String path) throws java.io.IOException {
        try (InputStream in = new FileInputStream(path)) {
            return new String(HttpUtil.readAll(in), StandardCharsets.UTF_8);
        }
    }

    public static boolean saveFile(String path, String content) {
        createFile(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[FileUtil.saveFile] " + e.toString());
            return false;
        }
    }

    /** Zips a file, or a directory with its contents, into zip. */
    public static boolean compress(String src, String zip) {
        File source = new File(src);
        if (!source.exists()) {
            return false;
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            addToZip(out, source, source.getName());
            return true;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[FileUtil.compress] " + e.toString());
            return false;
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String name) throws java.io.IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            out.write(HttpUtil.readAll(in));
        }
        out.closeEntry();
    }
}
