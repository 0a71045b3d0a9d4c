package com.zaltatro.cast.linkcommon.cybergarage.http;

import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HTTPRequest extends HTTPPacket {
    private String method = "";
    private String uri = "";
    private HTTPSocket socket;
    private int timeout = 10000;

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public boolean isMethod(String method) {
        return this.method.equalsIgnoreCase(method);
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

    /** HOST: host:port, an IPv6 host in brackets. */
    public void setHost(String host, int port) {
        setHeader("HOST", (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + port);
    }

    public void setSocket(HTTPSocket socket) {
        this.socket = socket;
    }

    public HTTPSocket getSocket() {
        return socket;
    }

    /** Reads the next request from the socket; false at its end or on an error. */
    public boolean read() {
        try {
            if (!read(socket.getInputStream())) {
                return false;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        String[] parts = getFirstLine().split(" ");
        method = parts[0];
        uri = parts.length > 1 ? parts[1] : "";
        setVersion(parts.length > 2 ? parts[2].substring(parts[2].indexOf('/') + 1) : "1.0");
        return true;
    }

    public boolean isKeepAlive() {
        String connection = getHeaderValue("Connection");
        if (getVersion().equals("1.0")) {
            return connection.equalsIgnoreCase("keep-alive");
        }
        return !connection.equalsIgnoreCase("close");
    }

    /** The peer as "/a.b.c.d:port". */
    public String getRemoteAddress() {
        InetSocketAddress a = (InetSocketAddress) socket.getSocket().getRemoteSocketAddress();
        return "/" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    /** The local address the request came in on. */
    public String getLocalAddress() {
        return socket.getSocket().getLocalAddress().getHostAddress();
    }

    /** Sends the response on this request's connection. */
    public boolean post(HTTPResponse res) {
        if (res.getHeaderValue("Content-Length").isEmpty()) {
            res.setContent(res.getContent());
        }
        if (!isKeepAlive()) {
            res.setHeader("Connection", "close");
        }
        try {
            write(socket.getOutputStream(), res.getHeader(), res.getContent());
            return true;
        } catch (IOException e) {
            Debug.warning("post response", e);
            return false;
        }
    }

    /** Connect and read timeout of post(host, port), in ms. */
    public void setTimeout(int ms) {
        timeout = ms;
    }

    /** Sends this request to host:port on a new connection and returns the answer (status 0 when none came). */
    public HTTPResponse post(String host, int port) {
        return post(host, port, new HTTPResponse());
    }

    /** As post(host, port), reading the answer into res. */
    public <R extends HTTPResponse> R post(String host, int port, R res) {
        setHost(host, port);
        setHeader("Connection", "close");
        try (Socket sock = new Socket()) {
            sock.connect(new InetSocketAddress(host, port), timeout);
            sock.setSoTimeout(timeout);
            write(sock.getOutputStream(), getHeader(), getContent());
            res.read(sock.getInputStream());
        } catch (IOException | RuntimeException e) {
            Debug.warning("post request to " + host + ":" + port, e);
        }
        return res;
    }

    private static void write(OutputStream out, String header, byte[] content) throws IOException {
        out.write(header.getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    /** The request line and the headers, ending with the blank line. */
    public String getHeader() {
        return method + " " + uri + " HTTP/" + getVersion() + "\r\n" + getHeaderString() + "\r\n";
    }

    @Override
    public String toString() {
        return getHeader() + getContentString();
    }
}
