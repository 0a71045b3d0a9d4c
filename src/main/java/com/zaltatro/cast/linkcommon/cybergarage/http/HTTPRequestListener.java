/*
 * Called by HTTPServer with each request read from a connection.
 */
package com.zaltatro.cast.linkcommon.cybergarage.http;

public interface HTTPRequestListener {
    void httpRequestRecieved(HTTPRequest request);
}
