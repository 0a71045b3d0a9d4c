package com.zaltatro.cast.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class StringUtil {
    /** "k1=v1&k2=v2" in the map's order; "" for a null map. */
    public static String transMapToString(Map<String, String> map) {
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Percent-encodes (UTF-8) every non-ASCII character of a URL, such as Chinese file names, and
     * keeps the rest as it is, so the player can open it. null stays null.
     */
    public static String filterSpecChinese(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (cp < 0x80) {
                sb.append(ch);
            } else {
                try {
                    sb.append(URLEncoder.encode(ch, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(ch);
                }
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
