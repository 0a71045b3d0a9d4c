package com.alvabex.tv.cast.compat;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

/**
 * On Android 6.0 (API 23) strings are built through the reflected
 * java/lang/StringFactory.newStringFromBytes and
 * java/lang/StringFactory.newStringFromChars methods,
 * falling back to the {@code String} constructors otherwise.
 */

public class StringFactoryCompat {

    /**
     * True only on API 23 exactly; every other level always takes the plain String constructor
     * path.
     */
    private static final boolean useStringFactory = Build.VERSION.SDK_INT == Build.VERSION_CODES.M;

    private static Method newStringFromBytesMethod;
    private static Method newStringFromCharsMethod;

    static {
        // The lookup runs once at class load. If any step throws, the affected Method fields stay
        // null and the range methods fall back to the String constructors.
        if (useStringFactory) {
            try {
                //noinspection unchecked
                Class cls = Class.forName("java.lang.StringFactory");

                // getDeclaredMethod matches parameter types exactly, so this list must stay
                // (byte[], int, int, Charset) for the invoke below to resolve.
                newStringFromBytesMethod = cls.getDeclaredMethod("newStringFromBytes",
                        new Class[] {byte[].class, int.class, int.class, Charset.class});
                // setAccessible lets invoke proceed regardless of the member's declared access.
                newStringFromBytesMethod.setAccessible(true);

                newStringFromCharsMethod = cls.getDeclaredMethod("newStringFromChars",
                        new Class[] {char[].class, int.class, int.class});
                newStringFromCharsMethod.setAccessible(true);
            } catch (Throwable ex) {
                // ignore
            }
        }
    }

    /**
     * <p> Constructs a new {@code String} by decoding the specified byte
     * array using the platform's default charset.
     *
     * @param data
     *      the byte array to be decoded into a {@code String}.
     * @return the resulting {@code String}.
     */
    public static String fromBytes(byte[] data) {
        if (useStringFactory) {
            // On API 23 the whole array goes through the range path, which decodes with
            // Charset.defaultCharset().
            return fromBytesRange(data, 0, data.length);
        } else {
            return new String(data);
        }
    }

    /**
     * <p> Constructs a new {@code String} by decoding the specified
     * array of bytes using the specified charset.
     *
     * @param bytes
     *      the byte array to decode into a {@code String}.
     * @param charset
     *      the encoding of the bytes to be decoded.
     *
     * @return the resulting {@code String}.
     *
     * @throws UnsupportedEncodingException
     *      if the given charset is not supported.
     */
    public static String fromBytesWithCharsetName(byte[] bytes,
                                     String charset) throws UnsupportedEncodingException {

        if (useStringFactory) {
            // Here the name is resolved by Charset.forName, so an unknown name surfaces as its
            // unchecked exception rather than UnsupportedEncodingException.
            return fromBytesWithCharset(bytes, Charset.forName(charset));
        } else {
            return new String(bytes, charset);
        }
    }

    /**
     * Constructs a new {@code String} by decoding the specified byte
     * array using the specified {@code Charset}.
     * @param data
     *      the bytes to be decoded into characters
     * @param charset
     *      the {@code Charset} used to decode the {@code bytes}
     *
     * @return the resulting {@code String}.
     */
    public static String fromBytesWithCharset(byte[] data, Charset charset) {
        if (useStringFactory) {
            return fromBytesRangeWithCharset(data, 0, data.length, charset);
        } else {
            return new String(data, charset);
        }
    }

    /** The name the cloud message code uses for {@link #fromBytesWithCharset}. */
    public static String toCompatString(byte[] data, Charset charset) {
        return fromBytesWithCharset(data, charset);
    }

    /**
     * Constructs a new {@code String} by decoding the specified subarray of
     * bytes using the platform's default charset.
     *
     * @param data
     *      the array of bytes to decode.
     * @param start
     *      the inclusive index to start decoding at.
     * @param count
     *      the number of bytes to decode.
     * @return the resulting {@code String}.
     */
    public static String fromBytesRange(byte[] data, int start, int count) {
        if (useStringFactory) {
            return fromBytesRangeWithCharset(data, start, count, Charset.defaultCharset());
        } else {
            return new String(data, start, count);
        }
    }

    /**
     * Constructs a new {@code String} by decoding the specified subarray of
     * bytes using the specified {@code Charset}.
     * @param data
     *      the bytes to be decoded into characters
     * @param start
     *      the index of the first byte to decode
     * @param count
     *      the number of bytes to decode
     * @param charset
     *      the {@code Charset} used to decode the {@code bytes}
     *
     * @return the resulting {@code String}.
     */
    public static String fromBytesRangeWithCharset(byte[] data, int start, int count, Charset charset) {

        // The null check covers a failed lookup in the static block.
        if (useStringFactory && null != newStringFromBytesMethod) {
            try {
                // This is a static method, so the receiver is null; argument order matches the
                // looked-up signature.
                return (String) newStringFromBytesMethod.invoke(null, data, start, count, charset);
            } catch (Throwable ex) {
                // ignore
            }
        }
        // Reached off API 23, after a failed lookup, or after invoke threw. An out-of-range start
        // or count is then rejected by this constructor.
        return new String(data, start, count, charset);
    }

    /**
     *  Returns a {@code String} containing the characters in the specified
     *  character array.
     *
     *
     * @param data
     *      the source character array.
     * @return a {@code String} containing the characters present in the
     *         specified array.
     */
    public static String fromChars(char data[]) {
        if (useStringFactory) {
            return fromCharsRange(data, 0, data.length);
        } else {
            return new String(data);
        }
    }


    /**
     * Returns a {@code String} containing the characters in the characters in
     * the specified character sub-array.
     *
     * @param data
     *      the source character array.
     * @param start
     *      the start position in the source sub-array.
     * @param count
     *      the number of characters to append.
     *
     * @return a {@code String} containing the characters present in the
     *         specified sub-array.
     */
    public static String fromCharsRange(char data[], int start, int count) {

        // A null Method means the static lookup failed; the constructor below is used instead.
        if (useStringFactory && null != newStringFromCharsMethod) {
            try {
                return (String) newStringFromCharsMethod.invoke(null, data, start, count);
            } catch (Throwable ex) {
                // ignore
            }
        }

        // Also reached when the reflective call throws, so bad ranges are reported by this
        // constructor.
        return new String(data, start, count);
    }

}
