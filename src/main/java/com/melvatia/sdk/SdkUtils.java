/*
 * Static helpers for random numbers, hex and MD5 encoding, and whitespace-insensitive matching and
 * trimming, sharing one Random and one precompiled whitespace pattern.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.regex.Pattern;

public final class SdkUtils
{
    private static Random random;
    private static final Pattern whitespacePattern;
    
    static {
        SdkUtils.random = new Random();
        whitespacePattern = Pattern.compile("\\s+");
    }
    
    /**
     * Returns a value from min to min + max - 1, because nextInt(max) yields 0 to max - 1;
     * randomInRange(5, 10) gives 5 to 14. max must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public static int randomInRange(final int min, final int max) {
        return SdkUtils.random.nextInt(max) + min;
    }
    
    public static long nextRandomLong() {
        return SdkUtils.random.nextLong();
    }
    
    public static boolean nextRandomBoolean() {
        return SdkUtils.random.nextBoolean();
    }
    
    /**
     * Emits two lower-case hex digits per byte and pads values below 16 with a leading zero. Byte
     * -1 masks to 255 and gives ff, and byte 10 gives 0a.
     */
    public static String toHexString(final byte[] src) {
        final StringBuilder stringBuilder = new StringBuilder();
        byte[] tmp;
        for (int length = (tmp = src).length, i = 0; i < length; ++i) {
            final byte b = tmp[i];
            final int v = b & 0xFF;
            final String hv = Integer.toHexString(v);
            if (v < 16) {
                stringBuilder.append("0");
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    /**
     * Removes all whitespace from both strings and compares them case-insensitively, returning
     * false when either is null or empty. For example, "Foo Bar" and "o b" reduce to foobar and
     * ob, which match.
     */
    public static boolean containsIgnoreBlanks(String str, String cmp) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(cmp)) {
            str = SdkUtils.whitespacePattern.matcher(str).replaceAll("");
            cmp = SdkUtils.whitespacePattern.matcher(cmp).replaceAll("");
            final boolean res = str.toLowerCase().contains(cmp.toLowerCase());
            Logger.info("containsLowerCaseIgnoreBlanks: res:[" + res + "], src:" + str.toLowerCase() + ", target:" + cmp.toLowerCase());
            return res;
        }
        return false;
    }
    
    /**
     * Returns an empty string instead of throwing, including when byteArray is null.
     */
    public static String md5OfBytes(final byte[] byteArray) {
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteArray, 0, byteArray.length);
            return toHexString(md5.digest());
        }
        catch (Exception e) {
            Logger.error("getMd5 exception:" + e);
            return "";
        }
    }
    
    public static String trimSpacesTo256(final String str) {
        return trimSpacesTo(str, 256);
    }
    
    /**
     * Hashes the file in 1024-byte reads until end of stream and returns an empty string on any
     * failure. If the file cannot be opened, the stream stays null and the close in finally
     * throws, which the empty catch absorbs.
     */
    public static String md5OfFile(final String filePath) {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(filePath));
            final byte[] buf = new byte[1024];
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            int len;
            do {
                len = bufferedInputStream.read(buf);
                if (len > 0) {
                    md5.update(buf, 0, len);
                }
            } while (len != -1);
            return toHexString(md5.digest());
        }
        catch (Exception e) {
            Logger.error("getMd5 exception:" + e);
            return "";
        }
        finally {
            try {
                bufferedInputStream.close();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Removes only the space character, not tabs or other whitespace, then keeps the first length
     * characters; "a b c" with length 2 becomes ab. Null input, or a negative length that makes
     * substring throw, gives an empty string.
     */
    public static String trimSpacesTo(String str, final int length) {
        if (str == null) {
            return "";
        }
        try {
            str = str.replace(" ", "");
            if (str.length() > length) {
                str = str.substring(0, length);
            }
            return str;
        }
        catch (Exception e) {
            return "";
        }
    }
    
    public static boolean isNetworkErrorCode(final int errCode) {
        return errCode == -1 || errCode == -3 || errCode == -10;
    }
    
    /**
     * Reinterprets the int's bits as unsigned, so -1 becomes 4294967295.
     */
    public static long toUnsignedLong(final int intNumber) {
        return intNumber & 0xFFFFFFFFL;
    }
}
