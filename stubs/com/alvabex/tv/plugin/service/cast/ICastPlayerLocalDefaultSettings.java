// Stand-in for the new host's (ICastService) local player defaults.
package com.alvabex.tv.plugin.service.cast;

public interface ICastPlayerLocalDefaultSettings {
    boolean isLowerDevice();

    boolean isCastLandVideoOpen4K30();

    boolean isLandVideoOpenH265();

    boolean isPortVideoOpenH265();

    boolean landVideoOSPlayer();

    boolean landVideoSoftDecode();

    boolean isShortVideoMp4BashOpened();

    boolean is4K30Black();
}
