/*
 * Drives a Device, built from the MediaRenderer description, through raw SSDP and HTTP on
 * loopback. First it checks that a missing description file is rejected. After start it checks the
 * alive announcement, the SOAP fault codes, a state-variable query, the
 * subscribe-renew-unsubscribe sequence and the byebye sent on stop. A multicast socket that joins
 * the group before start catches the announcements. The port parsed from the alive LOCATION is
 * stored for the http helper, which every later request uses.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.InvalidDescriptionException;
import com.zaltatro.dlna.sink.impl.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Error answers of the UPnP stack, the subscription lifecycle and the byebye on stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceTest {
    /**
     * Set from the alive LOCATION. The http helper reads it, so no request can be sent before it
     * has been parsed.
     */
    private int port;

    @Test
    public void faultsSubscriptionsAndByebye() throws Exception {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        Application app = RuntimeEnvironment.getApplication();
        try {
            new Device(app.getFilesDir() + "/none.xml");
            fail("no description");
        } catch (InvalidDescriptionException expected) {
        }
        // The first Device is created before FileManager.init and fails. The second, created after
        // it, loads MediaRenderer.xml from the same files directory.
        FileManager.init(app);
        Device device = new Device(app.getFilesDir() + "/MediaRenderer.xml");
        device.setUDN("uuid:test");
        // Seeds the value that the QueryStateVariable request further down expects back as
        // STOPPED.
        device.getService("urn:upnp-org:serviceId:AVTransport").getStateVariable("TransportState").setValue("STOPPED");
        // The action listener returns false for every action and the query listener returns true.
        // With these, the test expects error 501 for GetTransportInfo and the seeded value for the
        // query.
        device.setActionListener(action -> false);
        device.setQueryListener(var -> true);
        // Created unbound so that reuse can be switched on before binding to 1900, which lets it
        // share the port with other sockets. The 5 s timeout makes receive throw instead of
        // hanging when no announcement comes.
        MulticastSocket group = new MulticastSocket(null);
        group.setReuseAddress(true);
        group.bind(new InetSocketAddress(1900));
        group.joinGroup(new InetSocketAddress("239.255.255.250", 0), NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
        group.setSoTimeout(5000);
        assertTrue(device.start());
        String alive = receive(group, "NT: urn:schemas-upnp-org:service:AVTransport:1");
        assertTrue(alive, alive.contains("NTS: ssdp:alive") && alive.contains("USN: uuid:test::urn:"));
        port = Integer.parseInt(alive.replaceAll("(?s).*LOCATION: http://127.0.0.1:(\\d+)/.*", "$1"));

        String chunked = soapBody("GetTransportInfo", "<InstanceID>0</InstanceID>");
        // The body goes as one chunk: its hex length, CRLF, the data, CRLF, then the zero-length
        // chunk and a blank line. The http helper sees "chunked" in the headers and leaves out
        // Content-Length.
        String res = http("POST /AVTransport/control", "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"\r\n"
                + "Transfer-Encoding: chunked\r\n", Integer.toHexString(chunked.length()) + "\r\n" + chunked + "\r\n0\r\n\r\n");
        assertTrue(res, res.startsWith("HTTP/1.1 500") && res.contains("<errorCode>501</errorCode>"));
        res = soap("NoSuchAction", "");
        assertTrue(res, res.startsWith("HTTP/1.1 500") && res.contains("<errorCode>401</errorCode>"));
        // soapBody leaves xmlns:u empty. Here it is replaced with the control namespace that
        // QueryStateVariable belongs to.
        res = http("POST /AVTransport/control", "SOAPACTION: \"urn:schemas-upnp-org:control-1-0#QueryStateVariable\"\r\n",
                soapBody("QueryStateVariable", "<u:varName>TransportState</u:varName>").replace("xmlns:u=\"\"",
                        "xmlns:u=\"urn:schemas-upnp-org:control-1-0\""));
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("<return>STOPPED</return>"));

        res = http("SUBSCRIBE /AVTransport/event", "CALLBACK: <http://127.0.0.2:9/>\r\nNT: upnp:event\r\n", "");
        assertTrue(res, res.startsWith("HTTP/1.1 412")); // events go to the subscriber's own address only
        res = http("SUBSCRIBE /AVTransport/event", "CALLBACK: <http://127.0.0.1:9/>\r\nNT: upnp:event\r\n", "");
        // Takes the SID header value up to the first whitespace, for the renewal and both
        // unsubscribes below.
        String sid = res.replaceAll("(?s).*SID: (\\S+).*", "$1");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("TIMEOUT: Second-1800"));
        // The renewal sends only SID and TIMEOUT, with no CALLBACK or NT. The answer must echo the
        // 60 s that was asked for.
        res = http("SUBSCRIBE /AVTransport/event", "SID: " + sid + "\r\nTIMEOUT: Second-60\r\n", "");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("TIMEOUT: Second-60"));
        assertTrue(http("UNSUBSCRIBE /AVTransport/event", "SID: " + sid + "\r\n", "").startsWith("HTTP/1.1 200"));
        // The first UNSUBSCRIBE removed the SID, so a second one is answered with 412.
        assertTrue(http("UNSUBSCRIBE /AVTransport/event", "SID: " + sid + "\r\n", "").startsWith("HTTP/1.1 412"));

        device.stop();
        String byebye = receive(group, "NTS: ssdp:byebye");
        group.close();
        assertTrue(byebye, byebye.startsWith("NOTIFY * HTTP/1.1") && byebye.contains("USN: uuid:test"));
    }

    /** The next datagram on the group that contains text. */
    private static String receive(MulticastSocket group, String text) throws Exception {
        // Starting empty means the loop receives at least once. Datagrams without text are
        // skipped, and the socket's 5 s timeout ends the wait with an exception.
        String got = "";
        while (!got.contains(text)) {
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            group.receive(p);
            got = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
        }
        return got;
    }

    private static String soapBody(String action, String args) {
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                + " xmlns:u=\"\">" + args + "</u:" + action + "></s:Body></s:Envelope>";
    }

    private String soap(String action, String args) throws Exception {
        return http("POST /AVTransport/control", "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#" + action + "\"\r\n",
                soapBody(action, args));
    }

    /**
     * Opens a new connection for each request and sends Connection: close, so readAllBytes returns
     * once the server closes it. Content-Length is body.length() in chars, which equals the byte
     * count only for ASCII bodies such as these.
     */
    private String http(String requestLine, String headers, String body) throws Exception {
        try (Socket sock = new Socket("127.0.0.1", port)) {
            boolean chunked = headers.contains("chunked");
            sock.getOutputStream().write((requestLine + " HTTP/1.1\r\nHOST: 127.0.0.1:" + port + "\r\nConnection: close\r\n" + headers
                    + (chunked ? "" : "Content-Length: " + body.length() + "\r\n") + "\r\n" + body).getBytes(StandardCharsets.UTF_8));
            return new String(sock.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
