package com.zaltatro.cast.common;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.zaltatro.cast.linkcommon.security.SecurityUtil;
import com.zaltatro.dlna.sink.utils.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** A sender on loopback for the receivers' tests: SSDP search, HTTP, UPnP actions, BDLink commands. */
public final class LoopbackPeer {
    public static final String IP = "127.0.0.1";

    private LoopbackPeer() {
    }

    /** Runs the main looper until condition holds, for at most 5 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The UDN that the DLNA renderer stored on its first start, or null before: read, never made here, since
     * Utils.getDeviceUDN makes and stores one when none is stored, and one made here while the renderer makes its own
     * would be another.
     */
    public static String rendererUdn(Context context) {
        return PreferenceUtils.getValue(context, "UDN", null);
    }

    /** Multicasts request to group:1900 on loopback; the first answer containing text, or null after millis. */
    public static String search(String group, String request, String text, int millis) throws IOException {
        try (MulticastSocket sock = send(group, request)) {
            return answer(sock, text, millis);
        }
    }

    /** Multicasts request to group:1900 from a new socket on loopback, left open for the answers. */
    public static MulticastSocket send(String group, String request) throws IOException {
        MulticastSocket sock = new MulticastSocket(new InetSocketAddress(IP, 0));
        try {
            sock.setNetworkInterface(NetworkInterface.getByName("lo"));
            byte[] req = request.getBytes(StandardCharsets.UTF_8);
            sock.send(new DatagramPacket(req, req.length, InetAddress.getByName(group), 1900));
            return sock;
        } catch (IOException e) {
            sock.close();
            throw e;
        }
    }

    /** The next answer on sock containing text, or null after millis (at least one wait of 1 ms). */
    public static String answer(DatagramSocket sock, String text, int millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        do {
            sock.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
            DatagramPacket res = new DatagramPacket(new byte[4096], 4096);
            try {
                sock.receive(res);
            } catch (SocketTimeoutException e) {
                return null;
            }
            String answer = new String(res.getData(), 0, res.getLength(), StandardCharsets.UTF_8);
            if (answer.contains(text)) {
                return answer;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** One request on a new connection from localAddr to hostPort ("ip:port"); the whole response. */
    public static String http(String localAddr, String hostPort, String method, String path, String headers, String body)
            throws IOException {
        try (Socket sock = new Socket()) {
            sock.bind(new InetSocketAddress(localAddr, 0));
            sock.connect(new InetSocketAddress(hostPort.split(":")[0], Integer.parseInt(hostPort.split(":")[1])));
            sock.setSoTimeout(5000);
            byte[] content = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = sock.getOutputStream();
            out.write((method + " " + path + " HTTP/1.1\r\nHOST: " + hostPort + "\r\nConnection: close\r\n" + headers
                    + "Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            return new String(sock.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A UPnP action on service (e.g. "AVTransport") from localAddr, answered with 200; the response. */
    public static String soap(String localAddr, String hostPort, String service, String action, String args) throws IOException {
        String type = "urn:schemas-upnp-org:service:" + service + ":1";
        String res = http(localAddr, hostPort, "POST", "/" + service + "/control", "SOAPACTION: \"" + type + "#" + action
                        + "\"\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n",
                "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle="
                        + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type
                        + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("<u:" + action + "Response"));
        return res;
    }

    /** POSTs body to the BDLink receiver at port as a sender does (header version: 1); the answer's body. */
    public static String linkPost(int port, String headers, String body) throws IOException {
        String answer = http(IP, IP + ":" + port, "POST", "/", "version: 1\r\n" + headers, body);
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    /** Sends a BDLink command as a sender does: JSON, Base64, then SecurityUtil; the JSON answer. */
    public static JSONObject linkCmd(int port, String json) throws Exception {
        String body = SecurityUtil.encode(Base64.encodeToString(new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return new JSONObject(linkPost(port, "", body));
    }
}
