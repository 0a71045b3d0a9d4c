package com.zaltatro.cast.common;

/**
 * Log dumping of the library. enableCompatibleConfig names the side it runs for ("sink"); the lines
 * themselves go through Logger.
 */
public class LogDumper {
    public static void enableCompatibleConfig(String role) {
        Logger.i("LogDumper", "enableCompatibleConfig " + role);
    }
}
