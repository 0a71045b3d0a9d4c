// Stand-in for the old host's local player defaults (device class and codec choices), set by the example host.
package com.alvabex.tv.plugin.common.settings;

public class PlayerLocalDefaultSettings {
    public static boolean lowerDevice, castLandVideoOpen4K30, landVideoOpenH265, portVideoOpenH265, landVideoOSPlayer,
            landVideoSoftDecode, shortVideoMp4BashOpened, black4K30;

    public static boolean isLowerDevice() { return lowerDevice; }
    public static boolean isCastLandVideoOpen4K30() { return castLandVideoOpen4K30; }
    public static boolean isLandVideoOpenH265() { return landVideoOpenH265; }
    public static boolean isPortVideoOpenH265() { return portVideoOpenH265; }
    public static boolean landVideoOSPlayer() { return landVideoOSPlayer; }
    public static boolean landVideoSoftDecode() { return landVideoSoftDecode; }
    public static boolean isShortVideoMp4BashOpened() { return shortVideoMp4BashOpened; }
    public static boolean is4K30Black() { return black4K30; }
}
