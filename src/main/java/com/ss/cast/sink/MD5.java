package com.ss.cast.sink;

import com.alvabex.tv.cast.compat.StringFactoryCompat;

import java.security.MessageDigest;

public class MD5 {
    /**
     * A convenience method to run md5 digest algorithm and return the result in hex format.
     *
     * @param input take input as string and return as hex format.
     * @return Input in hex format. NULL if the input cannot be encoded.
     */
    public static String hexdigest(String input) {
        String digest = null;
        try {
            // Uses the platform default charset, so non-ASCII text can hash differently across
            // charsets. A null input ends in the catch and returns null.
            byte[] encodedBytes = input.getBytes();
            digest = hexdigest(encodedBytes);
        } catch (Exception e) {
            //do nothing
        }
        return digest;
    }


    /**
     * A convenience method to run md5 digest algorithm and return the result in hex format.
     *
     * @param bytes Take a byte array as input and return the md5 in the form of hex string.
     * @return Input in hex format. NULL if the input cannot be encoded.
     */
    public static String hexdigest(byte[] bytes) {
        String digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(bytes);

            byte[] hashVal = md5.digest();

            // Two lowercase hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
            char[] res = new char[hashVal.length * 2];
            int p = 0;

            for (byte b : hashVal) {
                int low = b & 0x0f;
                // The byte is sign-extended to int, so the mask is needed. For 0xA7, high is 0xA
                // and low is 0x7, giving "a7".
                int high = b >>> 4 & 0x0f;

                // The high nibble comes first.
                res[p++] = hex[high];
                res[p++] = hex[low];
            }

            digest = StringFactoryCompat.fromChars(res);

        } catch (Exception e) {
            // do nothing
        }

        return digest;
    }

    private static final char[] hex = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


}
