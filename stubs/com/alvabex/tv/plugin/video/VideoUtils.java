// Stand-in for the old host's player settings: cache length and volume balance, set by the example host.
package com.alvabex.tv.plugin.video;

public class VideoUtils {
    private static int playerCacheSeconds;
    private static int playerEnableVolumeBalance;

    public static int getPlayerCacheSeconds() { return playerCacheSeconds; }
    public static int getPlayerEnableVolumeBalance() { return playerEnableVolumeBalance; }

    public static void setPlayerCacheSeconds(int value) { playerCacheSeconds = value; }
    public static void setPlayerEnableVolumeBalance(int value) { playerEnableVolumeBalance = value; }
}
