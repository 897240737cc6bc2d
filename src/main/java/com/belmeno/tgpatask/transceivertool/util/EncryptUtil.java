/*
 * RSA, AES, MD5 and Base64 helpers. Long RSA input is cut into chunks of at most 245 bytes or
 * characters; each chunk is encrypted through rsaTemplate and Base64-encoded by encryptRSA2Base64,
 * and the encoded chunks are joined with the "#PART#" marker. decryptByPublicKeyAndBase64Decode
 * splits on that marker and reverses each step. rsaTemplate parses the key bytes as X.509 or
 * PKCS#8, runs the Cipher block by block and concatenates the output with joins.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final String RSA = "RSA";// 非对称加密密钥算法
    private static final int DEFAULT_KEY_SIZE = 2048;//秘钥默认长度
    /**
     * 2048 / 8 - 11 = 245: a 256-byte modulus minus the 11 bytes that PKCS#1 v1.5 padding needs.
     */
    private static final int DEFAULT_BUFFERSIZE = (DEFAULT_KEY_SIZE / 8) - 11;//当前秘钥支持加密的最大字节数
    /**
     * Base64 output never contains '#', so this marker cannot occur inside an encoded chunk, and
     * splitting on it is unambiguous.
     */
    private static final String DEFAULT_SPLIT = "#PART#";    // 当内容过长时进行base64拆分

    private static final String ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    //MD5加密，32位


    public static String getMD5(String str) {
        // Hashes the UTF-8 bytes and returns lowercase hex. Any exception, including one from a
        // null argument, yields null.
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算md5函数
            md.update(str.getBytes("utf-8"));
            //digest()返回16字节的md5摘要，BigInteger将其转换为16进制字符串，不足32位时补0
            return fillMD5(new BigInteger(1, md.digest()).toString(16));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * BigInteger.toString(16) drops leading zeros, so a digest whose first byte is 0x0a gives 31
     * digits and this adds one '0'. It recurses once per missing digit.
     */
    private static String fillMD5(String md5) {
        return md5.length() == 32 ? md5 : fillMD5('0' + md5);
    }

    /**
     * 根据规定的长度拆分字符串
     *
     * @param str     原始内容
     * @param partLen 拆分长度
     * @return 如果原始内容为空或拆分长度不大于0，返回null
     */
    public static String[] splitStringByLength(String str, int partLen) {
        // Null or empty input and a non-positive length both return null after printing a message,
        // so callers must check before iterating.
        if ((str == null) || (str.equals(""))) {
            System.out.println("the string is null");
            return null;
        }
        if (partLen <= 0) {
            System.out.println("the length < 0");
            return null;
        }
        //分割出来的个数
        int part_num = (str.length() + partLen - 1) / partLen;
        // Ceiling division: length 10 with partLen 4 gives (10+3)/4 = 3 parts, "abcd", "efgh" and
        // "ij". Only the last part may be shorter.
        String[] arr_str = new String[part_num];
        for (int i = 0; i < part_num; i++) {
            if (i < (part_num - 1)) {
                arr_str[i] = str.substring(i * partLen, (i + 1) * partLen);
            } else {
                arr_str[i] = str.substring(i * partLen);
            }
        }
        return arr_str;
    }

    //RSA公钥加密，采用base64编码
    public static String encryptByPublicKeyStr(String data, byte[] publicKeyByte) {

        // The limit is compared with the character count. Up to 245 characters are encrypted as
        // one chunk, with no marker.
        if (data.length() <= DEFAULT_BUFFERSIZE) {
            return new String(encryptRSA2Base64(data.getBytes(), publicKeyByte, true, ECB_PKCS1_PADDING));
        }
        StringBuilder encRet = new StringBuilder();
        int total = 0;
        // For example, 500 characters become pieces of 245, 245 and 10, giving "A#PART#B#PART#C",
        // where each letter is one Base64 chunk. The marker goes before every chunk except the
        // first.
        for (String temp : splitStringByLength(data, DEFAULT_BUFFERSIZE)) {
            if (++total != 1) {
                encRet.append(DEFAULT_SPLIT);
            }
            encRet.append(new String(encryptRSA2Base64(temp.getBytes(), publicKeyByte, true, ECB_PKCS1_PADDING)));
        }
        return encRet.toString();
    }

    /**
     * Gives the same chunked output as encryptByPublicKeyStr, but cuts on byte boundaries of the
     * given array.
     */
    public static String encryptByPublicKeyAndBase64Encode(byte[] data, byte[] publicKeyByte) {
        int len = data.length;
        if (len <= DEFAULT_BUFFERSIZE) {
            return new String(encryptRSA2Base64(data, publicKeyByte, true, ECB_PKCS1_PADDING));
        }

        StringBuilder encRet = new StringBuilder();
        byte[] tmpByte = new byte[DEFAULT_BUFFERSIZE];
        int tmpIdx = 0;
        int total = 0;
        for (int i = 0; i < len; i++) {
            tmpByte[tmpIdx] = data[i];
            ++tmpIdx;
            // A chunk is flushed when the buffer is full or the input ends.
            if (tmpIdx == DEFAULT_BUFFERSIZE || i == len - 1) {
                if (++total != 1) {
                    encRet.append(DEFAULT_SPLIT);
                }
                encRet.append(new String(encryptRSA2Base64(tmpByte, publicKeyByte, true, ECB_PKCS1_PADDING)));
                tmpIdx = 0;
                if (i == len - 1) {
                    tmpByte = null;
                } else {
                    // The next buffer is sized to the bytes left, so the final chunk has no
                    // trailing zeros. For 600 bytes, after the second flush at index 489 the
                    // buffer becomes min(245, 110) = 110.
                    tmpByte = new byte[Math.min(DEFAULT_BUFFERSIZE, len - i - 1)];
                }
            }
        }
        return encRet.toString();
    }

    /**
     * Expects input from the chunked encoders above. Decrypted pieces are concatenated in order,
     * and the result is decoded with the platform default charset.
     */
    public static String decryptByPublicKeyAndBase64Decode(byte[] data, byte[] publicKeyByte) {
        byte[] decRet = new byte[0];
        // Each chunk between DEFAULT_SPLIT separators is Base64 decoded and decrypted on its own.
        for (String temp : new String(data).split(DEFAULT_SPLIT)) {
            decRet = joins(decRet, decryptBase64RSA(temp.getBytes(), publicKeyByte, true, ECB_PKCS1_PADDING));
        }
        return new String(decRet);
    }

    //RSA公钥分段加密，结果以字节数组拼接返回
    public static byte[] encryptByPublicKeyForSpilt(byte[] data, byte[] publicKeyByte) {
        // Produces the same bytes as encryptByPublicKeyAndBase64Encode but returns them raw.
        // Output is gathered in a List<Byte> and copied into an array at the end.
        int len = data.length;
        if (len <= DEFAULT_BUFFERSIZE) {
            return encryptRSA2Base64(data, publicKeyByte, true, ECB_PKCS1_PADDING);
        }
        List<Byte> list = new ArrayList<Byte>(DEFAULT_KEY_SIZE);
        byte[] tmpByte = new byte[DEFAULT_BUFFERSIZE];
        int tmpIdx = 0;
        int total = 0;
        for (int i = 0; i < len; i++) {
            tmpByte[tmpIdx] = data[i];
            ++tmpIdx;
            if (tmpIdx == DEFAULT_BUFFERSIZE || i == len - 1) {
                if (++total != 1) {
                    for (byte b : DEFAULT_SPLIT.getBytes()) {
                        list.add(b);
                    }
                }
                for (byte b : encryptRSA2Base64(tmpByte, publicKeyByte, true, ECB_PKCS1_PADDING)) {
                    list.add(b);
                }
                tmpIdx = 0;
                if (i == len - 1) {
                    tmpByte = null;
                } else {
                    tmpByte = new byte[Math.min(DEFAULT_BUFFERSIZE, len - i - 1)];
                }
            }
        }
        int cursor = 0;
        byte[] ret = new byte[list.size()];
        for (byte b : list) {
            ret[cursor++] = b;
        }
        return ret;
    }

    /**
     * RSA公钥加密 并采用base64编码
     *
     * @param data              加密的数据
     * @param key               密钥
     * @param isPublicKey       是否公钥
     * @param ECB_PKCS1_PADDING 填充方式
     */

    public static byte[] encryptRSA2Base64(byte[] data, byte[] key, boolean isPublicKey, String ECB_PKCS1_PADDING) {
        // The result is Base64 text, as bytes, with no line breaks.
        return base64Encode(encryptRSA(data, key, isPublicKey, ECB_PKCS1_PADDING));
    }

    /**
     * RSA加密
     *
     * @param data              加密的数据
     * @param key               密钥
     * @param isPublicKey       是否公钥
     * @param ECB_PKCS1_PADDING 填充方式
     */
    public static byte[] encryptRSA(byte[] data, byte[] key, boolean isPublicKey, String ECB_PKCS1_PADDING) {
        return rsaTemplate(data, key, isPublicKey, ECB_PKCS1_PADDING, true);
    }

    /**
     * 先base64解密，然后RSA解密
     */
    public static byte[] decryptBase64RSA(byte[] data, byte[] key, boolean isPublicKey, String ECB_PKCS1_PADDING) {
        return decryptRSA(base64Decode(data), key, isPublicKey, ECB_PKCS1_PADDING);
    }

    /**
     * RSA解密
     */
    public static byte[] decryptRSA(byte[] data, byte[] key, boolean isPublicKey, String ECB_PKCS1_PADDING) {
        return rsaTemplate(data, key, isPublicKey, ECB_PKCS1_PADDING, false);
    }


    /**
     * 模板方法：rsa算法处理
     *
     * @param data              数据
     * @param key               秘钥（公钥或私钥）
     * @param isPublicKey       秘钥是否是公钥
     * @param ECB_PKCS1_PADDING 填充方式
     * @param isEncrypt         是否是加密操作
     */
    private static byte[] rsaTemplate(byte[] data, byte[] key,
                                      boolean isPublicKey, String ECB_PKCS1_PADDING,
                                      boolean isEncrypt) {
        // Null or empty data or key returns null before any crypto work.
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return null;
        }

        try {
            Key key2 = null;
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            // Public keys must be X.509 SubjectPublicKeyInfo encoded, and private keys PKCS#8
            // encoded.
            if (isPublicKey) {
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
                key2 = keyFactory.generatePublic(x509KeySpec);
            } else {
                PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
                key2 = keyFactory.generatePrivate(pkcs8KeySpec);
            }
            if (key2 == null) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(ECB_PKCS1_PADDING);
            // 加密或解密
            cipher.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key2);
            int total = data.length;
            // 每一段最大长度：加密117，解密为密钥模长的字节数
            int blockSize = isEncrypt ? 117 : (((RSAKey) key2).getModulus().bitLength() + 7) / 8;
            // 循环次数
            int groups = total / blockSize;
            // Encryption feeds the cipher 117-byte blocks, while decryption uses the modulus
            // length in bytes, which is 256 for a 2048-bit key. For example, encrypting 300 bytes
            // gives 2 full blocks (234 bytes) and a 66-byte remainder, so three doFinal outputs
            // are joined in order. Input shorter than one block goes through a single doFinal.
            if (groups > 0) {
                byte[] block = new byte[blockSize];
                byte[] ret = new byte[0];
                int ptr = 0;
                for (int i = 0; i < groups; i++) {
                    System.arraycopy(data, ptr, block, 0, blockSize);
                    ret = joins(ret, cipher.doFinal(block));
                    ptr += blockSize;
                }
                int left = total - ptr;
                if (left != 0) {
                    byte[] block2 = new byte[left];
                    System.arraycopy(data, ptr, block2, 0, left);
                    ret = joins(ret, cipher.doFinal(block2));
                }
                return ret;
            } else {
                return cipher.doFinal(data);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // Any caught crypto exception prints its stack trace and ends here with null.
        return null;
    }

    /**
     * 根据源数组生成新的数组扩充数组长度
     *
     * @param left  源数组
     * @param right 被扩充数组
     */
    private static byte[] joins(byte[] left, byte[] right) {
        // Returns a new array holding left followed by right, leaving both inputs unchanged. Each
        // call copies both arrays, so joining in a loop recopies earlier output every time.
        byte[] newByte = new byte[left.length + right.length];
        System.arraycopy(left, 0, newByte, 0, left.length);
        System.arraycopy(right, 0, newByte, left.length, right.length);
        return newByte;
    }

    /**
     * The key's UTF-8 bytes must be 16, 24 or 32 long and the IV's exactly 16, or init throws. All
     * failures reach the caller as the declared exceptions.
     */
    public static byte[] encryptAES(byte[] content, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        //取字节
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        IvParameterSpec parameterSpec = new IvParameterSpec(iv.getBytes("utf-8"));//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, parameterSpec);
        return cipher.doFinal(content);
    }


    /**
     * Needs the same key and IV strings as encryptAES. A mismatch usually shows up as a
     * BadPaddingException from doFinal.
     */
    public static byte[] decryptAES(byte[] content, String key, String iv) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        //取字节
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), "AES");
        IvParameterSpec parameterSpec = new IvParameterSpec(iv.getBytes("utf-8"));//使用CBC模式，需要一个向量iv，可增加加密算法的强度
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, parameterSpec);

        return cipher.doFinal(content);
    }


    /**
     * base64编码
     */
    public static byte[] base64Encode(byte[] str) {
        // NO_WRAP keeps the output on one line, so no newline ends up between a chunk and the
        // #PART# marker.
        return Base64.encode(str, Base64.NO_WRAP);
    }


    /**
     * base64解码
     */
    public static byte[] base64Decode(byte[] str) {
        // Expects input without line breaks, matching the output of base64Encode.
        return Base64.decode(str, Base64.NO_WRAP);
    }
}
