package com.melvatia.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the touch-file upload: names, dates, copies, zips and the purge of old files.
 */
public class FileUtils2 {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public static boolean copyFile(File src, File dst) {
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                copy(in, out);
            }
            return true;
        } catch (Exception e) {
            Logger.warn("copyFile " + src + " failed:" + e);
            return false;
        }
    }

    /**
     * Deletes the files in dir last changed more than days days before now.
     */
    public static void deleteExpiredFiles(String dir, long now, long days) {
        if (dir == null) {
            return;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > days * DAY_MILLIS) {
                file.delete();
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, DeviceInfo2.locale).format(new Date(time));
    }

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static long getFileSize(String path) {
        if (!exists(path)) {
            return 0;
        }
        return new File(path).length();
    }

    /**
     * Replaces each character other than letters, digits and ".-_" with '_'.
     */
    public static String toFileName(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            boolean keep = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_';
            sb.append(keep ? c : '_');
        }
        return sb.toString();
    }

    /**
     * Zips the file src into dst as its one entry.
     */
    public static boolean zip(String src, String dst) {
        File in = new File(src);
        try (InputStream input = new FileInputStream(in);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst))) {
            out.putNextEntry(new ZipEntry(in.getName()));
            copy(input, out);
            out.closeEntry();
            return true;
        } catch (Exception e) {
            Logger.warn("zip " + src + " failed:" + e);
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }
}
