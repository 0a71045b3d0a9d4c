package com.zaltatro.cast.linkcommon.net.http;

import android.content.Context;

import com.zaltatro.cast.common.Logger;

/** A BDLink request, received or sent; the UPnP stack's HTTP request. */
public class HTTPRequest extends com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest {

    /** The header as a number; 0 when it is absent or not a number. */
    public int getIntegerHeaderValue(String name) {
        try {
            return Integer.parseInt(getHeaderValue(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "" when the header is absent. */
    public String getStringHeaderValue(String name) {
        return getHeaderValue(name);
    }

    /** Sends this request to host:port within the timeout; the answer has status 0 when none came. */
    public HTTPResponse post(Context context, String tag, String host, int port) {
        HTTPResponse res = post(host, port, new HTTPResponse());
        Logger.d(tag, "post to " + host + ":" + port + " status:" + res.getStatusCode());
        return res;
    }
}
