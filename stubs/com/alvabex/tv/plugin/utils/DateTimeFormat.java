// Stand-in for the old host's time format: seconds as "mm:ss", or "hh:mm:ss" from one hour.
package com.alvabex.tv.plugin.utils;

public class DateTimeFormat {
    public static String getTimeString(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }
}
