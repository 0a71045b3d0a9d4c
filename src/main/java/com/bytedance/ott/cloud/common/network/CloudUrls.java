/*
 * Builds the unbind and bind-info endpoint URLs by appending a fixed path to one of two base
 * hosts, chosen by the boe flag.
 */
package com.bytedance.ott.cloud.common.network;

public final class CloudUrls {
    /**
     * Stateless singleton, and the private constructor leaves INSTANCE as its only instance.
     */
    public final static CloudUrls INSTANCE = new CloudUrls();

    private CloudUrls() {
    }

    public final String getUnbindUrl(final boolean boe) {
        return getBaseUrl(boe) + "/video/tv/cast/unbind/v1/";
    }

    public final String getBindInfoUrl(final boolean boe) {
        return getBaseUrl(boe) + "/video/tv/cast/bind_info/tv/v1/";
    }

    private String getBaseUrl(final boolean boe) {
        // Only the flag decides the host, and both URL builders append the same paths whichever
        // host is picked.
        return boe ? "http://test.tvcast.example" : "http://api.tvcast.example";
    }
}
