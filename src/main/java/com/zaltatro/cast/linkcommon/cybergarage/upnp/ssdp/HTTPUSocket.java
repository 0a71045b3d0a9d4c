package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/** HTTP over unicast UDP. */
public class HTTPUSocket {
    private DatagramSocket sock;
    private String localAddr = "";

    /** Not bound: post() then sends from a socket of its own that it closes again. */
    public HTTPUSocket() {
    }

    public HTTPUSocket(String bindAddr, int port) throws BindException {
        try {
            sock = new DatagramSocket(new InetSocketAddress(bindAddr, port));
            localAddr = bindAddr;
        } catch (BindException e) {
            throw e;
        } catch (SocketException e) {
            throw new BindException(e.getMessage());
        }
    }

    public DatagramSocket getDatagramSocket() {
        return sock;
    }

    public boolean close() {
        if (sock != null) {
            sock.close();
        }
        return true;
    }

    /** The next datagram, or null on an error (a closed socket included). */
    public CastSSDPPacket receiveBDlink() {
        byte[] buf = new byte[8 * 1024];
        CastSSDPPacket packet = new CastSSDPPacket(buf, buf.length);
        packet.setLocalAddress(localAddr);
        try {
            sock.receive(packet.getDatagramPacket());
        } catch (IOException | RuntimeException e) {
            return null;
        }
        packet.setTimeStamp(System.currentTimeMillis());
        return packet;
    }

    /**
     * Sends msg followed by content to addr:port. Every caller passes false as the last argument,
     * whose meaning is not known; it is not used.
     */
    public boolean post(String addr, int port, String msg, String content, boolean unused) {
        byte[] data = (msg + content).getBytes(StandardCharsets.UTF_8);
        DatagramSocket own = null;
        try {
            DatagramSocket s = sock;
            if (s == null) {
                s = own = new DatagramSocket();
            }
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(addr), port));
            return true;
        } catch (IOException | RuntimeException e) {
            Debug.warning("post to " + addr + ":" + port, e);
            return false;
        } finally {
            if (own != null) {
                own.close();
            }
        }
    }
}
