// Stand-in for the host's URL rewriting: replaces a URL's scheme and authority with the host the example host sets
// (setHost, e.g. "http://127.0.0.1:8080"), so fixed remote hosts reach this machine. With no host set, URLs pass
// unchanged.
package com.alvabex.hostcommon.proxy.utils;

import java.net.URI;

public class NetHostProxyUtils {
    private static String host = "";

    public static void setHost(String value) { host = value; }

    public static String getHost() { return host; }

    public static String renameUrl(String host, String url) {
        if (host == null || host.isEmpty() || url == null) return url;
        URI uri = URI.create(url);
        if (uri.getRawAuthority() == null) return url;
        String base = host.contains("://") ? host : uri.getScheme() + "://" + host;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        return base + rest;
    }
}
