package com.zaltatro.cast.linkcommon.cybergarage.http;

import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;

import java.util.ArrayList;

/** One HTTPServer per host address (HostInterface). */
public class HTTPServerList extends ArrayList<HTTPServer> {

    /** Opens a server on every host address; port 0 gives each a free port. True if any opened. */
    public boolean open(int port) {
        for (int i = 0; i < HostInterface.getNHostAddresses(); i++) {
            HTTPServer server = new HTTPServer();
            if (server.open(HostInterface.getHostAddress(i), port)) {
                add(server);
            }
        }
        return !isEmpty();
    }

    /** The server bound to addr, or null. */
    public HTTPServer getServer(String addr) {
        for (HTTPServer s : this) {
            if (s.getBindAddress().equals(addr)) {
                return s;
            }
        }
        return null;
    }

    public void addRequestListener(HTTPRequestListener listener) {
        for (HTTPServer s : this) {
            s.addRequestListener(listener);
        }
    }

    public void start() {
        for (HTTPServer s : this) {
            s.start();
        }
    }

    public void stop() {
        for (HTTPServer s : this) {
            s.stop();
        }
    }

    public void close() {
        for (HTTPServer s : this) {
            s.close();
        }
        clear();
    }
}
