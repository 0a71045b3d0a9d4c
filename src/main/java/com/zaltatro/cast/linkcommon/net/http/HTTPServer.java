package com.zaltatro.cast.linkcommon.net.http;

import java.net.Socket;

/**
 * The BDLink server on one address: the UPnP stack's HTTP server, each accepted connection served
 * by an HTTPSocketRunnable on a thread of its own.
 */
public class HTTPServer extends com.zaltatro.cast.linkcommon.cybergarage.http.HTTPServer {

    /** Every request this server reads is a BDLink HTTPRequest (HTTPSocketRunnable makes them). */
    public void addRequestListener(HTTPRequestListener listener) {
        super.addRequestListener(request -> listener.httpRequestRecieved((HTTPRequest) request));
    }

    @Override
    protected void serve(Socket client) {
        new HTTPSocketRunnable(this, client).run();
    }
}
