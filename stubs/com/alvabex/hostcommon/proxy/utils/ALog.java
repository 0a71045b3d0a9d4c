// Stand-in for the host's ALog logger: prints each line to standard output.
package com.alvabex.hostcommon.proxy.utils;

public class ALog {
    public static void d(String tag, String msg) { System.out.println("D/" + tag + ": " + msg); }
}
