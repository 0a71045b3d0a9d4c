/*
 * Adds a status code to HTTPPacket, writes the status line from it and parses the status line back
 * when a response is read.
 */
package com.zaltatro.cast.linkcommon.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;

public class HTTPResponse extends HTTPPacket {
    /**
     * 0 until it is set or read, so a failed HTTPRequest.post leaves it at 0.
     */
    private int statusCode;

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusLineString() {
        // A code that reason() does not know gives an empty phrase: "HTTP/1.1 201 \r\n".
        return "HTTP/" + getVersion() + " " + statusCode + " " + reason(statusCode) + "\r\n";
    }

    /** The status line and the headers, ending with the blank line. */
    public String getHeader() {
        return getStatusLineString() + getHeaderString() + "\r\n";
    }

    @Override
    protected boolean read(InputStream in) throws IOException {
        if (!super.read(in)) {
            return false;
        }
        String[] parts = getFirstLine().split(" ");
        // "HTTP/1.1" becomes "1.1"; with no slash, indexOf gives -1 and the whole token is kept.
        setVersion(parts[0].substring(parts[0].indexOf('/') + 1));
        // A non-numeric code throws NumberFormatException, which HTTPRequest.post catches.
        statusCode = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        return true;
    }

    @Override
    public String toString() {
        return getHeader() + getContentString();
    }

    static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 412: return "Precondition Failed";
            case 500: return "Internal Server Error";
            default: return "";
        }
    }
}
