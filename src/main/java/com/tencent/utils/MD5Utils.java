package com.tencent.utils;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * MD5 of the file's content as 32 lowercase hex digits; null when file is not a file or on an
     * error.
     */
    public static String getMD5(File file) {
        String md5 = null;
        try {
            if (!file.isFile()) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int len;
            try (FileInputStream in = new FileInputStream(file)) {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
            }
            BigInteger bigInt = new BigInteger(1, digest.digest());
            md5 = addZeroForNum(bigInt.toString(16), 32);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return md5;
    }

    private static String addZeroForNum(String str, int strLength) {
        StringBuilder sb = new StringBuilder(str);
        while (sb.length() < strLength) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
