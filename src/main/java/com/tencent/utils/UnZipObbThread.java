package com.tencent.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts the given archives into dstFolderPath in order, so files of a later archive (the patch)
 * overwrite those of an earlier one (the main). ObbHelper.progress holds the percentage of
 * uncompressed bytes written.
 */
public class UnZipObbThread extends Thread {
    private static final String TAG = "obblolm";

    private final String[] zipFilePaths;
    private final String dstFolderPath;
    private final ObbHelper.ZipListener zipListener;

    public UnZipObbThread(String[] zipFilePaths, String dstFolderPath, ObbHelper.ZipListener zipListener) {
        this.zipFilePaths = zipFilePaths;
        this.dstFolderPath = dstFolderPath;
        this.zipListener = zipListener;
    }

    @Override
    public void run() {
        ObbHelper.progress = 0;
        if (zipListener != null) {
            zipListener.zipStart();
        }
        try {
            File dstDir = new File(dstFolderPath);
            dstDir.mkdirs();
            String dstCanonical = dstDir.getCanonicalPath() + File.separator;

            long total = 0;
            for (String zipFilePath : zipFilePaths) {
                try (ZipFile zipFile = new ZipFile(zipFilePath)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (!entry.isDirectory() && entry.getSize() > 0) {
                            total += entry.getSize();
                        }
                    }
                }
            }

            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            for (String zipFilePath : zipFilePaths) {
                try (ZipFile zipFile = new ZipFile(zipFilePath)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        File out = new File(dstDir, entry.getName());
                        if (!out.getCanonicalPath().startsWith(dstCanonical)) {
                            Log.w(TAG, "unZip skips entry outside the destination: " + entry.getName());
                            continue;
                        }
                        if (entry.isDirectory()) {
                            out.mkdirs();
                            continue;
                        }
                        out.getParentFile().mkdirs();
                        try (InputStream in = zipFile.getInputStream(entry);
                             OutputStream os = new FileOutputStream(out)) {
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                                done += len;
                                setProgress(total > 0 ? (int) Math.min(100, done * 100 / total) : 100);
                            }
                        }
                    }
                }
            }
            setProgress(100);
        } catch (IOException e) {
            Log.e(TAG, "unZip failed: " + e);
            if (zipListener != null) {
                zipListener.zipFail();
            }
            return;
        }
        if (zipListener != null) {
            zipListener.zipSuccess();
        }
    }

    private void setProgress(int progress) {
        if (progress == ObbHelper.progress) {
            return;
        }
        ObbHelper.progress = progress;
        if (zipListener != null) {
            zipListener.zipProgress(progress);
        }
    }
}
