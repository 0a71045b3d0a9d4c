package com.zaltatro.cast.linkcommon.cybergarage.http;

import java.nio.charset.StandardCharsets;

/** Reads header values out of raw HTTP text. */
public class HTTPHeader {

    /** The value of the first header line named name (any case), trimmed; "" when there is none. */
    public static String getValue(byte[] data, String name) {
        if (data == null) {
            return "";
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }
}
