/*
 * Turns strings into Base64 AES ciphertext and back under one fixed built-in key, and converts
 * byte arrays to and from uppercase hex. encode encrypts with the string-keyed encrypt, then
 * applies Base64, and decode reverses both steps. These two paths build a new Cipher on each call
 * and share no mutable state. Any crypto failure becomes null, which decode maps to an empty
 * string.
 */
package com.zaltatro.cast.linkcommon.security;

import android.util.Base64;

import com.alvabex.tv.cast.compat.StringFactoryCompat;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    /**
     * ECB with PKCS5 pads to the next multiple of 16 bytes: 5 bytes encrypt to 16, and 16 bytes
     * encrypt to 32.
     */
    final static String algorithmStr = "AES/ECB/PKCS5Padding";

    private static final String TAG = "AES";
    /**
     * Its 16 characters give a 128-bit AES key when each one is a single byte in the default
     * charset.
     */
    private static final String keyBytes = "YOUR_16_CHAR_KEY";

    private static KeyGenerator keyGen;
    private static Cipher cipher;
    static boolean isInited = false;

    private static void init() {
        try {
            keyGen = KeyGenerator.getInstance(TAG);
        } catch (NoSuchAlgorithmException e) {
        }
        keyGen.init(128);
        try {
            cipher = Cipher.getInstance(algorithmStr);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }
        isInited = true;
    }

    /**
     * 生成随机秘钥
     *
     * @return 秘钥
     */
    private static byte[] genKey() {
        if (!isInited) {
            init();
        }
        return keyGen.generateKey().getEncoded();
    }

    /**
     * 加密
     *
     * @param content 内容
     * @param key     秘钥
     * @return 密文
     */
    private static byte[] encrypt(byte[] content, byte[] key) {
        if (!isInited) {
            init();
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, TAG);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } catch (InvalidKeyException e) {
        }
        byte[] result = null;
        try {
            result = cipher.doFinal(content);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
        }
        return result;
    }

    /**
     * 加密
     *
     * @param content    内容
     * @param passIvBits 秘钥
     * @return 密文
     */
    private static byte[] encrypt(String content, String passIvBits) {
        try {
            byte[] keyBits = getKey(passIvBits);
            SecretKeySpec keySpec = new SecretKeySpec(keyBits, TAG);
            Cipher cipher = Cipher.getInstance(algorithmStr);
            byte[] byteContent = content.getBytes("utf-8");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return cipher.doFinal(byteContent);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | UnsupportedEncodingException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            // Any checked crypto failure, such as a key length AES rejects, becomes null.
            return null;
        }
    }

    /**
     * 解密
     *
     * @param content    待解密内容
     * @param passIvBits 解密秘钥
     * @return 明文
     */
    private static byte[] decrypt(byte[] content, String passIvBits) {
        try {
            byte[] keyBits = getKey(passIvBits);
            SecretKeySpec spec = new SecretKeySpec(keyBits, TAG);
            Cipher cipher = Cipher.getInstance(algorithmStr);
            cipher.init(Cipher.DECRYPT_MODE, spec);
            // A length that is not a multiple of 16 fails with IllegalBlockSizeException, and a
            // wrong key usually fails the padding check; both return null.
            return cipher.doFinal(content);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | IllegalBlockSizeException
                | BadPaddingException e) {
            return null;
        }
    }

    private static byte[] getKey(String key) {
        // Key bytes use the default charset, unlike the UTF-8 plaintext; a null key gives a
        // 24-byte array, which is an AES-192 size.
        byte[] keyBits = key != null ? key.getBytes() : new byte[24];
        return keyBits;
    }

    /**
     * 将二进制转换成16进制
     *
     * @param buf 加密后二进制
     * @return hex字符串
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF keeps bytes unsigned: -1 becomes 255, hex ff, while 10 gives a,
            // padded to 0a, so each byte yields exactly two uppercase characters.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将hex字符串转换成字节数组
     *
     * @param hexStr hex字符串
     * @return 字节数组
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return new byte[0];
        // Odd lengths drop the last character, so 0A1 yields one byte, 10.
        byte[] result = new byte[hexStr.length() / 2];
        int max = hexStr.length() / 2;
        try {
            for (int i = 0; i < max; i++) {
                // Each byte is the high nibble times 16 plus the low nibble: FF gives 255, which
                // the cast stores as -1. Any non-hex character throws NumberFormatException and
                // the method returns null.
                result[i] = (byte) (Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16) * 16
                        + Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    public static String encode(String s) {
        return Base64.encodeToString(encrypt(s, keyBytes), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        byte[] ret = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which leaves ret null.
            ret = decrypt(Base64.decode(s.getBytes(), Base64.NO_WRAP), keyBytes);
        } catch (IllegalArgumentException e) {
        }
        if(ret == null){
            // Bad Base64 and failed decryption both end here as an empty string.
            return "";
        } else {
            return StringFactoryCompat.fromBytes(ret);
        }
    }
}
