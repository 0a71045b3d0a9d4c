// Stand-in for the utility library's StringUtils.
package com.bytedance.common.utility;

public class StringUtils {
    public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
}
