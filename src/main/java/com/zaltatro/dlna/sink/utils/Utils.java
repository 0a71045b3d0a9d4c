/*
 * Small helpers that convert between millisecond durations and H:MM:SS text, read the app's
 * version name and label from the PackageManager with a fixed fallback string, and give the device
 * a UDN that is created once and then kept in the DLNASink preferences.
 */
package com.zaltatro.dlna.sink.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

public class Utils {
    /**
     * Formats milliseconds as H:MM:SS, padding minutes and seconds but not hours. For example,
     * 3725000 ms gives 3725 s, which splits into 1 h, 2 min and 5 s, printed as "1:02:05".
     * Negative values and values of 24 hours or more fall back to 0 and print "0:00:00".
     */
    public static String changeToTime(long time) {
        long lSecond = 0;
        if (time < 60 * 24 * 1000 * 60 && time >= 0)
            lSecond = (long) time / 1000;

        StringBuilder str = new StringBuilder();
        long lHour = lSecond / 3600;
        str.append(lHour + ":");
        long lMin = (lSecond - (lHour * 3600)) / 60;
        long lTemp = lHour * 3600 + lMin * 60;
        if (lMin < 10)
            str.append("0" + lMin + ":");
        else
            str.append(lMin + ":");
        long lDSecond = lSecond - lTemp;
        if (lDSecond < 10)
            str.append("0" + lDSecond);
        else
            str.append(lDSecond);
        return str.toString();
    }

    public static long changeToTimestamp(String time) {
        long timestamp = 0;
        try {
            if (TextUtils.isEmpty(time)) {
                return 0;
            }
            // Splitting on colon or dot turns any fractional part into a fourth field, which is
            // ignored. For example, "01:02:03.500" gives 1, 2 and 3, so (3600 + 120 + 3) * 1000 =
            // 3723000. At least three fields are expected, and a non-numeric field makes the
            // method return 0.
            String[] times = time.split("[:.]");
            int hour = Integer.valueOf(times[0]);
            // One leading zero is dropped before parsing, so "07" becomes 7 and "00" becomes 0.
            int minute = times[1].startsWith("0") ? Integer.valueOf(times[1].substring(1)) : Integer.valueOf(times[1]);
            int second = times[2].startsWith("0") ? Integer.valueOf(times[2].substring(1)) : Integer.valueOf(times[2]);
            timestamp = (hour * 3600 + minute * 60 + second) * 1000;
        } catch (NumberFormatException ignore) {
        }
        return timestamp;
    }

    public static String getAppVersionName(Context context) {
        // This fallback is returned unchanged when the package lookup fails.
        String versionName = "未知";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ix) {
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        String versionName = "未知";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            versionName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException ix) {
        }
        return versionName;
    }

    public static String getDeviceUDN(Context ctx) {
        // A random UUID is created on the first call and saved under the key UDN, so later calls
        // and restarts return the same id until the app's preferences are cleared.
        String udn = PreferenceUtils.getValue(ctx, "UDN", null);
        if (udn == null) {
            udn = UUID.randomUUID().toString();
            PreferenceUtils.setValue(ctx, "UDN", udn);
        }
        return udn;
    }
}
