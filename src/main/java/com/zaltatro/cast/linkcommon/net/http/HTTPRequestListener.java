/*
 * Callback for each request the link HTTPServer reads, already typed as the link HTTPRequest.
 */
package com.zaltatro.cast.linkcommon.net.http;

public interface HTTPRequestListener {
    void httpRequestRecieved(HTTPRequest request);
}
