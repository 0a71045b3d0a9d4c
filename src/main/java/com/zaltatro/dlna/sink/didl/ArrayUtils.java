/*
 * Shallow-copies an array, returning null for null instead of throwing.
 */
package com.zaltatro.dlna.sink.didl;

public class ArrayUtils {
    public static <T> T[] clone(T[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }
}
