/*
 * Wraps one received UDP datagram and reads SSDP-style header values from its payload. The
 * constructor gives a buffer to a DatagramPacket, which the receive side fills. getData then turns
 * the received bytes into a String and back to bytes, and caches the result in packetBytes. Every
 * header getter passes that cached array to HTTPHeader.getValue. A static initializer detects
 * Android API level M exactly and looks up a reflective string factory, which newString uses on
 * that platform.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import android.os.Build;

import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPHeader;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.MAN;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.NTS;
import com.alvabex.tv.cast.compat.StringFactoryCompat;

import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

public class CastSSDPPacket {

    private static final String TAG = "CastSSDPPacket";

    /**
     * True only when the running SDK level equals M, not M or later; it selects the reflective
     * path in newString.
     */
    private static final boolean isAndroid6;
    /**
     * Stays null if the reflective lookup throws, in which case the four-argument newString falls
     * back to StringFactoryCompat.
     */
    private static Method newStringFromBytesProxyByteCast;

    static {
        isAndroid6 = (Build.VERSION.SDK_INT == Build.VERSION_CODES.M);
        if (isAndroid6) {
            try {
                newStringFromBytesProxyByteCast = Class.forName("java.lang.StringFactory")
                        .getDeclaredMethod("newStringFromBytes",
                                byte[].class, int.class, int.class, Charset.class);
                // Any failure here, from a missing class or method or a refused access, is
                // swallowed, so class loading never fails on this path.
                newStringFromBytesProxyByteCast.setAccessible(true);
            } catch (Throwable ignore) {
            }
        }
    }

    private DatagramPacket dgmPacket = null;
    /**
     * Set only through setLocalAddress; nothing in this class reads it.
     */
    private String localAddr = "";
    private long timeStamp;
    /**
     * Fallback returned by getRemoteAddress while the datagram has no address; it starts as "" and
     * is refreshed whenever a real address is read.
     */
    private String remoteAddr = "";
    /**
     * Returned by getRemotePort when the datagram reports port 0; it is set by setRemotePort or by
     * an earlier successful read.
     */
    private int remotePort = 0;
    /**
     * Cache of the decoded payload. It is public, so a caller can pre-fill it, and once it is
     * non-null getData never looks at the datagram again.
     */
    public byte[] packetBytes = null;
    
    /**
     * buf becomes the receive buffer; size is the most bytes a single receive can place in it.
     */
    public CastSSDPPacket(byte[] buf, int size) {
        dgmPacket = new DatagramPacket(buf, size);
    }

    ////////////////////////////////////////////////
    // DatagramPacket
    ///////////////////////////////////////////////

    public DatagramPacket getDatagramPacket() {
        return dgmPacket;
    }

    public void setLocalAddress(String addr) {
        localAddr = addr;
    }

    public String getLocalAddress() {
        return localAddr;
    }
    ////////////////////////////////////////////////
    // RemoteAddr
    ///////////////////////////////////////////////

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public InetAddress getRemoteInetAddress() {
        return getDatagramPacket().getAddress();
    }

    public String getRemoteAddress() {
        // With no sender address on the datagram, this returns the last cached value, or "" if
        // none was cached.
        if (getDatagramPacket().getAddress() == null) {
            return remoteAddr;
        }
        remoteAddr = getDatagramPacket().getAddress().getHostAddress();
        return getDatagramPacket().getAddress().getHostAddress();
    }

    ////////////////////////////////////////////////
    // RemotePort
    ///////////////////////////////////////////////

    public void setRemotePort(int port) {
        remotePort = port;
    }

    public int getRemotePort() {
        // Port 0 from the datagram falls back to the stored remotePort; any other value overwrites
        // and returns it.
        if (getDatagramPacket().getPort() == 0) {
            return remotePort;
        }
        remotePort = getDatagramPacket().getPort();
        return remotePort;
    }

    ////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////

    public byte[] getData() {
        // Computed at most once per packet, so later receives into the same DatagramPacket are not
        // reflected here.
        if (packetBytes != null) {
            return packetBytes;
        }
        final DatagramPacket packet = getDatagramPacket();
        if (packet == null) {
            return packetBytes;
        }
        // Only the received length is decoded, not the whole buffer; for example, a 64-byte reply
        // in a 1024-byte buffer yields 64 bytes of text.
        final int length = packet.getLength();
        final String s = newString(packet.getData(), 0, length);
        // Re-encodes with the platform default charset, so the cached bytes can differ from the
        // raw datagram for non-ASCII content.
        packetBytes = s.getBytes();
        return packetBytes;
    }

    public String getHost() {
        return HTTPHeader.getValue(getData(), "HOST");
    }

    public String getMAN() {
        byte[] data = getData();
        // Guards against an empty or missing payload and returns "" without calling HTTPHeader.
        if (data == null || data.length == 0) {
            return "";
        }
        return HTTPHeader.getValue(getData(), "MAN");
    }

    public String getSearchTarget() {
        return HTTPHeader.getValue(getData(), "SEARCHTARGET");
    }

    public String getDeviceId() {
        return HTTPHeader.getValue(getData(), "DEVICEID");
    }

    public String getNTS() {
        return HTTPHeader.getValue(getData(), "NTS");
    }

    public String getServer() {
        return HTTPHeader.getValue(getData(), "SERVER");
    }

    public String getService() {
        return HTTPHeader.getValue(getData(), "SERVICE");
    }

    public String getProtocol() {
        return HTTPHeader.getValue(getData(), "PROTOCOL");
    }

    public String getProtocolVersion() {
        return HTTPHeader.getValue(getData(), "PROTOCOLVERSION");
    }

    public String getIp() {
        return HTTPHeader.getValue(getData(), "IP");
    }

    public String getPort() {
        return HTTPHeader.getValue(getData(), "PORT");
    }

    public String getMyName() {
        return HTTPHeader.getValue(getData(), "MYNAME");
    }

    public String getSinkVersion() {
        return HTTPHeader.getValue(getData(), "SINKVERSION");
    }

    public String getSourceVersion() {
        return HTTPHeader.getValue(getData(), "SOURCEVERSION");
    }

    /**
     * Strips the port after the last colon and any surrounding brackets; for example,
     * "[v6addr]:1900" becomes "v6addr" and "name:1900" becomes "name". A HOST value with no colon
     * is replaced by the loopback literal.
     */
    public InetAddress getHostInetAddress() {
        String host = getHost();
        int lastPos = host.lastIndexOf(":");
        if (0 <= lastPos) {
            host = host.substring(0, lastPos);
            if (host.length() > 0 && host.charAt(0) == '[') {
                host = host.substring(1, host.length());
            }
            if (host.length() > 0 && host.charAt(host.length() - 1) == ']') {
                host = host.substring(0, host.length() - 1);
            }
        } else {
            host = "127.0.0.1";
        }
        // Port 0 is only a placeholder; the constructor resolves the host name, and getAddress
        // returns null if it cannot be resolved.
        InetSocketAddress socketAddr = new InetSocketAddress(host, 0);
        return socketAddr.getAddress();
    }

    public boolean isDiscover() {
        return MAN.isDiscover(getMAN());
    }

    public boolean isAlive() {
        return NTS.isAlive(getNTS());
    }

    public boolean isByeBye() {
        return NTS.isByeBye(getNTS());
    }

    ////////////////////////////////////////////////
    // toString
    ///////////////////////////////////////////////

    @Override
    public String toString() {
        // Decodes the cached payload rather than the raw buffer, so it shows the same text the
        // header getters parse.
        return StringFactoryCompat.fromBytes(getData());
    }

    ////////////////////////////////////////////////
    // newString
    ///////////////////////////////////////////////
    public static  String newString(byte[] data, int start, int length) {
        // On Android M this routes through the reflective factory with the default charset; on all
        // other levels it uses StringFactoryCompat directly.
        if (isAndroid6) {
            return newString(data, start, length, Charset.defaultCharset());
        } else {
            return StringFactoryCompat.fromBytesRange(data, start, length);
        }
    }

    public static String newString(byte[] data, int start, int length, Charset charset) {
        // The reflective call is tried only on M and only when the lookup succeeded; any exception
        // from invoke falls through to the compat helper below.
        if (isAndroid6 && newStringFromBytesProxyByteCast != null) {
            try {
                return (String) newStringFromBytesProxyByteCast.invoke(null, data, start, length, charset);
            } catch (Throwable ignore) {

            }
        }
        return StringFactoryCompat.fromBytesRangeWithCharset(data, start, length, charset);
    }
}
