// Stand-in for the old host's screensaver manager: whether a playing surface keeps the screen on (no screensaver).
package com.alvabex.tv.plugin.daydream;

public class DayDreamManager {
    private static volatile boolean surfaceKeepScreenOn;

    public static void setSurfaceKeepScreenOn(boolean keepOn) { surfaceKeepScreenOn = keepOn; }

    public static boolean isSurfaceKeepScreenOn() { return surfaceKeepScreenOn; }
}
