// Stand-in for the utility library's Logger: prints each line to standard output.
package com.bytedance.common.utility;

public class Logger {
    public static void d(String msg) { d("Logger", msg); }
    public static void d(String tag, String msg) { System.out.println("D/" + tag + ": " + msg); }
    public static void e(String msg) { e("Logger", msg); }
    public static void e(String tag, String msg) { System.out.println("E/" + tag + ": " + msg); }
}
