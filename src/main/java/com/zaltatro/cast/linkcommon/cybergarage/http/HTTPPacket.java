/*
 * Holds one HTTP message as its raw first line, an ordered header list, the body bytes and the
 * version. read() parses a message off a stream and takes no bytes past the message's end, so the
 * next keep-alive message can be read from the same stream. Subclasses interpret the first line,
 * and setContent keeps Content-Length in step with the body.
 */
package com.zaltatro.cast.linkcommon.cybergarage.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** What requests and responses share: the first line, the headers, the version and the body. */
public class HTTPPacket {
    /**
     * Kept raw; HTTPResponse.read splits it into version and status code.
     */
    private String firstLine = "";
    /**
     * Each entry is {name, value} in arrival order, written back in that order; setHeader keeps
     * one per name, but read() adds every wire line, so duplicates stay and lookups return the
     * first.
     */
    private final ArrayList<String[]> headers = new ArrayList<>();
    private byte[] content = new byte[0];
    /**
     * Without the "HTTP/" prefix, e.g. "1.1".
     */
    private String version = "1.1";

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    protected String getFirstLine() {
        return firstLine;
    }

    /** Replaces a header of the same name (any case) or adds it. */
    public void setHeader(String name, String value) {
        // Changing the value in place keeps the header's original position in the output.
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                h[1] = value;
                return;
            }
        }
        headers.add(new String[]{name, value});
    }

    public void setHeader(String name, int value) {
        setHeader(name, String.valueOf(value));
    }

    /** "" when the header is absent. */
    public String getHeaderValue(String name) {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase(name)) {
                return h[1];
            }
        }
        return "";
    }

    public String getHeaderString() {
        StringBuilder b = new StringBuilder();
        for (String[] h : headers) {
            b.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        return b.toString();
    }

    public void setContent(byte[] content) {
        this.content = content;
        // Length comes from the array, so a 5-byte body gives "Content-Length: 5".
        setHeader("Content-Length", content.length);
    }

    public void setContent(String content) {
        setContent(content.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentString() {
        return new String(content, StandardCharsets.UTF_8);
    }

    /**
     * Reads the first line, the headers and the body (Content-Length or chunked) of one message.
     * False at the end of the stream.
     */
    protected boolean read(InputStream in) throws IOException {
        String line = readLine(in);
        // Skips blank lines before the first line, such as a CRLF left after the previous message.
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return false;
        }
        firstLine = line;
        // Cleared so a packet reused for the next keep-alive request does not keep the earlier
        // request's headers.
        headers.clear();
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            // Lines with no colon, or starting with one, are dropped.
            if (colon > 0) {
                headers.add(new String[]{line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Chunked coding wins over Content-Length when both are present.
        if (getHeaderValue("Transfer-Encoding").equalsIgnoreCase("chunked")) {
            int size;
            // The size line is hex, and extensions after ';' are cut off: "1a;x=y" gives 26 bytes;
            // a size of 0 ends the body.
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                readBytes(in, size, body);
                // Consumes the CRLF that closes each chunk's data.
                readLine(in);
            }
            // Trailer lines are read and discarded up to the blank line.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                // trailer lines
            }
        } else if (!getHeaderValue("Content-Length").isEmpty()) {
            // With neither header the body is empty and nothing past the headers is read.
            readBytes(in, Integer.parseInt(getHeaderValue("Content-Length")), body);
        }
        content = body.toByteArray();
        return true;
    }

    private static void readBytes(InputStream in, int size, ByteArrayOutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        while (size > 0) {
            // Never asks for more than the remaining size, so bytes of the next message stay in
            // the stream.
            int n = in.read(buf, 0, Math.min(buf.length, size));
            // A stream that ends early throws instead of returning a partial body.
            if (n < 0) {
                throw new IOException("unexpected end of stream");
            }
            out.write(buf, 0, n);
            size -= n;
        }
    }

    /** One line without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time so nothing after the LF is consumed; a CR anywhere in the line
        // is dropped.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        // A final line with no LF is still returned; null only when no byte at all was read.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }
}
