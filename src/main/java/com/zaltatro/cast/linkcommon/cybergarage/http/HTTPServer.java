/*
 * Binds a ServerSocket, then runs an accept loop on its own thread and starts one more thread per
 * connection. Each connection thread reads requests into a single reused HTTPRequest, hands each
 * to every listener, and closes the socket when the connection ends or is not keep-alive. open()
 * must come before start(); close() makes a blocked accept() throw, which ends the loop.
 */
package com.zaltatro.cast.linkcommon.cybergarage.http;

import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on one address; each accepted connection is served on a thread of its own, every request
 * read from it going to the request listeners.
 */
public class HTTPServer implements Runnable {
    private ServerSocket serverSock;
    /**
     * run() keeps accepting only while this still names the running thread; stop() clears it.
     */
    private volatile Thread thread;
    private final ListenerList listeners = new ListenerList();

    /** Port 0 takes a free port. */
    public boolean open(String addr, int port) {
        try {
            // Backlog 0 lets the platform pick its default queue length.
            serverSock = new ServerSocket(port, 0, InetAddress.getByName(addr));
            return true;
        } catch (IOException e) {
            Debug.warning("open " + addr + ":" + port, e);
            return false;
        }
    }

    public boolean isOpened() {
        return serverSock != null;
    }

    public String getBindAddress() {
        return serverSock == null ? "" : serverSock.getInetAddress().getHostAddress();
    }

    public int getBindPort() {
        return serverSock == null ? 0 : serverSock.getLocalPort();
    }

    public boolean close() {
        if (serverSock == null) {
            // Closing an unopened or already closed server counts as success.
            return true;
        }
        try {
            serverSock.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Nulled even when close fails, so isOpened() is false and getBindAddress() returns
            // "".
            serverSock = null;
        }
    }

    public void addRequestListener(HTTPRequestListener listener) {
        listeners.add(listener);
    }

    public void performRequestListener(HTTPRequest request) {
        for (Object l : listeners) {
            ((HTTPRequestListener) l).httpRequestRecieved(request);
        }
    }

    public boolean start() {
        thread = new Thread(this, "HTTPServer/" + getBindAddress() + ":" + getBindPort());
        thread.start();
        return true;
    }

    public boolean stop() {
        thread = null;
        return true;
    }

    @Override
    public void run() {
        // Local copy, so close() nulling the field cannot break the loop mid-turn.
        ServerSocket sock = serverSock;
        while (thread == Thread.currentThread() && sock != null) {
            try {
                Socket client = sock.accept();
                // No limit on the number of connection threads.
                new Thread(() -> serve(client), "HTTPServer/" + client.getRemoteSocketAddress()).start();
            } catch (IOException e) {
                // accept() fails once the server socket is closed, which ends the loop.
                return;
            }
        }
    }

    /** Serves one connection until it ends or a request is not keep-alive. */
    protected void serve(Socket client) {
        HTTPSocket httpSocket = new HTTPSocket(client);
        try {
            if (httpSocket.open()) {
                HTTPRequest request = new HTTPRequest();
                request.setSocket(httpSocket);
                // One HTTPRequest serves every request on the connection; read() replaces its
                // headers and body each time.
                while (request.read()) {
                    performRequestListener(request);
                    // Checked after the listeners ran: "Connection: close", or HTTP/1.0 without
                    // keep-alive, ends the connection after one request.
                    if (!request.isKeepAlive()) {
                        break;
                    }
                }
            }
        } finally {
            // Runs also when a listener throws, so the connection is always closed.
            httpSocket.close();
        }
    }
}
