// Stand-in for the network library's UrlUtils: splits a URL into (base, path) and puts its query parameters
// into the given map.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

public class UrlUtils {
    public static Pair<String, String> parseUrl(String url, Map<String, String> query) throws UnsupportedEncodingException {
        URI uri = URI.create(url);
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        return new Pair<>(uri.getScheme() + "://" + uri.getRawAuthority(), path);
    }
}
