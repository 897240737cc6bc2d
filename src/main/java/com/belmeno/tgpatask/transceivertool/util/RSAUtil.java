/*
 * Encrypts and decrypts short strings with RSA and PKCS#1 v1.5 padding, taking keys as Base64
 * text. encrypt parses an X.509 public key through getPublicKey and returns the ciphertext as
 * unwrapped Base64. decrypt parses a PKCS#8 private key through getPrivateKey and undoes that
 * Base64 step before decrypting. The class holds no state, so each call builds a fresh key and
 * Cipher.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtil {
    /**
     * ECB here covers a single RSA block, so plaintext longer than the key size minus 11 padding
     * bytes makes doFinal throw IllegalBlockSizeException; for a 2048-bit key that limit is 245
     * bytes.
     */
    public static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
    public static final String CHAR_ENCODING = "UTF-8";

    public static String encrypt(String content,String publicKey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
            PublicKey key = getPublicKey(publicKey);
            // 对数据加密
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(content.getBytes());

            // NO_WRAP keeps the Base64 text on one line with no line breaks, so the result can be
            // passed around as a single token.
            return  new String(Base64.encode(result, Base64.NO_WRAP),CHAR_ENCODING);
    }


    public static String decrypt(String txt,String privateKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        PrivateKey key = getPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(Base64.decode(txt.getBytes(), Base64.NO_WRAP));
        return new String(result);
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes;

        // The key text must be Base64 of a DER-encoded SubjectPublicKeyInfo without PEM header
        // lines; other input makes decode throw IllegalArgumentException or generatePublic throw
        // InvalidKeySpecException.
        keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PublicKey publicKey = keyFactory.generatePublic(keySpec);

        return publicKey;
    }

    /**
     * 获取私钥
     */
    public static PrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes;

        // Expects Base64 of a PKCS#8 DER key, so generatePrivate rejects the body of a PKCS#1 key.
        keyBytes = Base64.decode(key.getBytes(), Base64.NO_WRAP);

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        return privateKey;
    }
}
