/*
 * Copies file and asset contents between storage and strings or byte arrays, optionally passing
 * through Base64 so binary data can be carried as text. Each method opens a stream, copies the
 * data, logs any exception through MSDKLog instead of throwing it, and closes its stream in a
 * finally block. Failures show up only as false, an empty string or null. The one-argument
 * readFile and writeFile overloads default to Base64 mode, so a string returned by readFile(path)
 * can be written back byte for byte with writeFile(path, s).
 */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import android.content.Context;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MSDKFile {
    // write base64 string to file
    public static boolean writeFile(String dstPath, String content) {
        return writeFile(dstPath, content, true);
    }

    public static boolean writeFile(String dstPath, String content, boolean isBase64) {
        File file = new File(dstPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // In Base64 mode the content is decoded to raw bytes first, so "aGk=" writes the two
            // bytes 'h' and 'i'. Otherwise the string's bytes in the platform default charset are
            // written. An invalid Base64 string throws here and the method returns false.
            fos.write(isBase64 ? Base64.decode(content, Base64.DEFAULT) : content
                    .getBytes());
        } catch (Exception e) {
            MSDKLog.e("", "write file with error: " + e.getMessage());
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                MSDKLog.e("", "write file finally error : " + e
                        .getMessage());
            }
        }
        // Reached even when flush or close failed in the finally block, because those errors are
        // only logged.
        return true;
    }

    // read file
    public static String readFile(String filePath) {
        return readFile(filePath, true);
    }

    public static String readFile(String filePath, boolean isBase64) {
        String result = "";
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            int readNumber;
            byte[] buffer = new byte[4096];
            while ((readNumber = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, readNumber);
            }
            // Base64.DEFAULT inserts line breaks into long output, and writeFile's decode accepts
            // them. Without Base64 the bytes are turned into text with the default charset.
            result = isBase64 ? Base64.encodeToString(bos.toByteArray(),
                    Base64.DEFAULT) : bos.toString();
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e
                            .getMessage());
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e
                            .getMessage());
                }
            }
        }
        // Stays "" on any error, and also for an empty file, so callers cannot tell the two cases
        // apart.
        return result;
    }

    // read assets
    public static String readAsset(Context ctx, String fileName) {
        // A null context or a null or empty name returns "" without opening the asset manager.
        if (ctx == null) {
            return "";
        }
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        InputStream is = null;
        byte[] tmpData = null;
        try {
            is = ctx.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int readNumber;
            while ((readNumber = is.read(buffer)) > 0) {
                bos.write(buffer, 0, readNumber);
            }
            tmpData = bos.toByteArray();
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e
                            .getMessage());
                }
            }
        }
        // Gives "" if opening or reading the asset threw before the bytes were collected.
        // Otherwise the bytes are decoded with the default charset.
        return tmpData != null ? new String(tmpData) : "";
    }

    // read for bytes data
    public static byte[] readFileWithReturnByte(String srcPath) {
        if (srcPath == null || srcPath.isEmpty()) {
            MSDKLog.e("", "readFileWithReturnByte error: file path is empty, return null");
            return null;
        }
        File file = new File(srcPath);
        // A missing path or a directory returns null after logging, so callers must null-check the
        // result.
        if (!file.exists() || !file.isFile()) {
            MSDKLog.e("", "readFileWithReturnByte error: file is not exist, return null");
            return null;
        }
        // 读文件
        FileInputStream fis = null;
        byte[] tmpData = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call. An empty file
            // gives a zero-length array, whose read returns 0 rather than -1, so nothing is
            // logged.
            tmpData = new byte[fis.available()];
            if (fis.read(tmpData) == -1) {
                MSDKLog.e("", "read from file error");
            }
        } catch (Exception e) {
            MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
                }
            }
        }
        // Null only if opening the stream or sizing the buffer threw. Once the array exists it is
        // returned even when the read was logged as an error.
        return tmpData;
    }

}
