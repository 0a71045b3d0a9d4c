/*
 * Serves one accepted connection: it wraps the socket, reads requests one after another and passes
 * each to the owning server's listeners, stopping when a read fails or a request is not
 * keep-alive.
 */
package com.zaltatro.cast.linkcommon.net.http;

import java.net.Socket;

public class HTTPSocketRunnable implements Runnable {
    private HTTPServer httpServer;
    private Socket sock;

    public HTTPSocketRunnable(HTTPServer httpServer, Socket sock) {
        this.httpServer = httpServer;
        this.sock = sock;
    }

    @Override
    public void run() {
        HTTPSocket httpSocket = new HTTPSocket(this.sock);
        if (httpSocket.open()) {
            HTTPRequest httpRequest = new HTTPRequest();
            httpRequest.setSocket(httpSocket);
            try {
                while (httpRequest.read()) {
                    this.httpServer.performRequestListener(httpRequest);
                    if (!httpRequest.isKeepAlive()) {
                        break;
                    }
                }
            } finally {
                // The wrapped socket is closed even if a listener throws.
                httpSocket.close();
            }
        }
    }
}
