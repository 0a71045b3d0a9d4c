package com.alvabex.tv.cast.bizpluginproxy.utils;

import android.text.TextUtils;

public class DateTimeFormat {

    /**
     * position is in seconds. Hours appear only when non-zero. For example, 65 gives "01:05" and
     * 3725 gives "01:02:05". Minutes and seconds are always two digits.
     */
    public static String getTimeString(long position) {
        long hour = position / 60 / 60;
        long minute = (position - hour * 60 * 60) / 60;
        long second = position % 60;
        String hourString = "";
        String minuteString;
        String secondString;
        if (hour >= 10) {
            hourString = String.valueOf(hour);
        } else if (hour > 0) {
            hourString = "0" + hour;
        }
        if (minute >= 10) {
            minuteString = String.valueOf(minute);
        } else {
            minuteString = "0" + minute;
        }

        if (second >= 10) {
            secondString = String.valueOf(second);
        } else {
            secondString = "0" + second;
        }

        String displayString;
        if (TextUtils.isEmpty(hourString)) {
            displayString = minuteString + ":" + secondString;
        } else {
            displayString = hourString + ":" + minuteString + ":" + secondString;
        }
        return displayString;
    }
}
