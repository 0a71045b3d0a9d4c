package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/** HTTP over multicast UDP: joins a group on the interface of one local address. */
public class HTTPMUSocket {
    private InetSocketAddress group;
    private MulticastSocket sock;
    private NetworkInterface netIf;
    private String localAddr = "";

    /** Names the group post() sends to, on a socket that may never be opened. */
    public void setMulticastInetAddress(String addr, int port) {
        group = new InetSocketAddress(addr, port);
    }

    /** Joins group addr:port on the interface that holds bindAddr. */
    public boolean open(String addr, int port, String bindAddr) {
        try {
            setMulticastInetAddress(addr, port);
            netIf = NetworkInterface.getByInetAddress(InetAddress.getByName(bindAddr));
            sock = new MulticastSocket(null);
            sock.setReuseAddress(true);
            sock.bind(new InetSocketAddress(port));
            sock.setNetworkInterface(netIf);
            sock.joinGroup(group, netIf);
            localAddr = bindAddr;
            return true;
        } catch (IOException | RuntimeException e) {
            Debug.warning("open " + addr + ":" + port + " on " + bindAddr, e);
            close();
            return false;
        }
    }

    public boolean close() {
        if (sock == null) {
            return true;
        }
        try {
            sock.leaveGroup(group, netIf);
        } catch (IOException | RuntimeException ignore) {
        }
        sock.close();
        sock = null;
        return true;
    }

    public InetAddress getMulticastInetAddress() {
        return group.getAddress();
    }

    public String getMulticastAddress() {
        return group.getAddress().getHostAddress();
    }

    public int getMulticastPort() {
        return group.getPort();
    }

    public String getLocalAddress() {
        return localAddr;
    }

    public int getLocalPort() {
        return sock == null ? 0 : sock.getLocalPort();
    }

    /** Sends req to the group through the opened socket. */
    public boolean post(HTTPRequest req) {
        try {
            byte[] data = req.toString().getBytes(StandardCharsets.UTF_8);
            sock.send(new DatagramPacket(data, data.length, group));
            return true;
        } catch (IOException | RuntimeException e) {
            Debug.warning("post to " + group, e);
            return false;
        }
    }

    /**
     * Sends req to the group from a new socket bound to bindAddr, out of that address's interface;
     * a timeToLive of 0 keeps the socket's default.
     */
    public boolean post(HTTPRequest req, String bindAddr, int timeToLive) {
        try (MulticastSocket msock = new MulticastSocket(null)) {
            InetAddress addr = InetAddress.getByName(bindAddr);
            msock.bind(new InetSocketAddress(addr, 0));
            msock.setNetworkInterface(NetworkInterface.getByInetAddress(addr));
            if (timeToLive > 0) {
                msock.setTimeToLive(timeToLive);
            }
            byte[] data = req.toString().getBytes(StandardCharsets.UTF_8);
            msock.send(new DatagramPacket(data, data.length, group));
            return true;
        } catch (IOException | RuntimeException e) {
            Debug.warning("post to " + group + " from " + bindAddr, e);
            return false;
        }
    }

    /** Waits for the next datagram on the opened socket. */
    public CastSSDPPacket receiveBDLink() throws IOException {
        byte[] buf = new byte[8 * 1024];
        CastSSDPPacket packet = new CastSSDPPacket(buf, buf.length);
        packet.setLocalAddress(localAddr);
        MulticastSocket s = sock;
        if (s == null) {
            throw new IOException("not open");
        }
        s.receive(packet.getDatagramPacket());
        packet.setTimeStamp(System.currentTimeMillis());
        return packet;
    }
}
