/*
 * Wraps one accepted TCP connection; open() must run before the stream getters, which return null
 * until then, and close() closes the whole socket.
 */
package com.zaltatro.cast.linkcommon.cybergarage.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/** One TCP connection; its input is buffered once so keep-alive requests can follow each other. */
public class HTTPSocket {
    private final Socket socket;
    private InputStream in;
    private OutputStream out;

    public HTTPSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean open() {
        try {
            in = new BufferedInputStream(socket.getInputStream());
            // Unbuffered; HTTPRequest.post flushes after each write.
            out = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean close() {
        try {
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }
}
