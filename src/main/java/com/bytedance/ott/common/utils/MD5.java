/*
 * Computes lowercase hex MD5 digests of UTF-8 strings and turns byte ranges into hex text. md5Hex
 * hashes the input, then hands the digest to toHexString. toHexString writes two characters per
 * byte, taken from HEX_CHARS. Null, empty or failing input yields null rather than an exception.
 */
package com.bytedance.ott.common.utils;

import com.alvabex.tv.cast.compat.StringFactoryCompat;

import java.security.MessageDigest;

public class MD5 {

    private static final char[] HEX_CHARS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String md5Hex(String input) {
        try {
            // Empty input returns null, not the digest of an empty string.
            if (input != null && input.length() != 0) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes("UTF-8"));
                return toHexString(digest.digest());
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or encoding, also returns null.
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        return bytes == null ? null : toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return null;
        } else if (offset >= 0 && offset + length <= bytes.length) {
            char[] chars = new char[length * 2];
            int charIndex = 0;

            for (int i = 0; i < length; ++i) {
                // Masking with 255 turns a signed byte into 0..255, e.g. -1 becomes 255, which
                // becomes "ff". A byte of 58 gives 58 >> 4 = 3 and 58 & 15 = 10, so "3a".
                int value = bytes[i + offset] & 255;
                chars[charIndex++] = HEX_CHARS[value >> 4];
                chars[charIndex++] = HEX_CHARS[value & 15];
            }

            return StringFactoryCompat.fromCharsRange(chars, 0, chars.length);
        } else {
            return null;
        }
    }
}
