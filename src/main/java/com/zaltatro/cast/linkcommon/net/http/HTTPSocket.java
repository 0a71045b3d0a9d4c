package com.zaltatro.cast.linkcommon.net.http;

import java.net.Socket;

/** One connection to the BDLink server; the UPnP stack's HTTP socket. */
public class HTTPSocket extends com.zaltatro.cast.linkcommon.cybergarage.http.HTTPSocket {
    public HTTPSocket(Socket socket) {
        super(socket);
    }
}
