// Stand-in for the host TV app's ToastUtils: shows a toast centred on the screen and prints its text.
package com.alvabex.hostcommon.proxy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void showCenterToast(Context context, String text) {
        showCenterToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showCenterToast(Context context, int resId) {
        if (context != null) showCenterToast(context, context.getString(resId));
    }

    public static void showCenterToast(Context context, String text, int duration) {
        System.out.println("[Toast] " + text);
        if (context == null) return;
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
