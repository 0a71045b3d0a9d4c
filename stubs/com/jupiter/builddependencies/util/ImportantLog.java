// Stand-in for the host's ImportantLog: prints each line to standard output.
package com.jupiter.builddependencies.util;

public class ImportantLog {
    public static void d(String tag, String msg) { System.out.println("I/" + tag + ": " + msg); }
}
