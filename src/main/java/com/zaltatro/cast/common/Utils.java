package com.zaltatro.cast.common;

import com.zaltatro.cast.common.sink.CastInfo;

import java.util.regex.Pattern;

public class Utils {
    /** A dotted IPv4 address, each part 0-255. */
    public static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$");

    /**
     * A new CastInfo with every field of castInfo, for the player: the wrappers change protocol
     * and mimeType on the copy without touching the stack's object. null stays null.
     */
    public static CastInfo conversionCastInfo(CastInfo castInfo) {
        return castInfo == null ? null : new CastInfo(castInfo);
    }
}
