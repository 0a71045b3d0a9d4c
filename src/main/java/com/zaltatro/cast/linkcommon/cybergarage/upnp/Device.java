/*
 * Parses the description file and every SCPD once, at construction, into Nodes and Services.
 * rootNode stays live, so setters such as setUDN change what later GETs and SSDP messages carry.
 * start() opens HTTP servers on free ports, then one SSDP search socket per server address, and
 * stop(false) undoes a partial start. HTTP server threads call httpRequestRecieved, which routes
 * by method and path. advertise and stop share the object's monitor, so no announcement runs
 * during teardown.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import android.os.Build;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPHeader;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequestListener;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPResponse;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPServer;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPServerList;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.control.ActionListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.control.QueryListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.Advertiser;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.InvalidDescriptionException;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.NTS;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPMUSocket;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPUSocket;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDPSearchSocket;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;
import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;
import com.zaltatro.cast.linkcommon.cybergarage.xml.ParserException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A UPnP 1.0 root device built from a description file and the service descriptions (SCPDs) beside
 * it. start() serves them over HTTP on every host address, answers M-SEARCH and announces the device;
 * SOAP control requests become Actions for the ActionListener, GENA subscribers get evented state
 * variables; stop() says byebye and closes everything.
 */
public class Device implements HTTPRequestListener {
    /**
     * Opening of the SOAP envelope shared by ok and fault, which append the closing Body and
     * Envelope tags.
     */
    private static final String SOAP_ENVELOPE = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>";
    private final File descriptionFile;
    /**
     * Serialized anew on each GET of the description.
     */
    private final Node rootNode;
    private final Node deviceNode;
    private final ArrayList<Service> services = new ArrayList<>();
    /**
     * Volatile because they are read on HTTP server threads.
     */
    private volatile ActionListener actionListener;
    private volatile QueryListener queryListener;
    /**
     * Seconds; the default gives "max-age=1800".
     */
    private int leaseTime = 1800;
    private String dlnaVersion = "";
    /**
     * Null while stopped; stop, advertise and deviceSearchReceived use it as the running flag.
     */
    private HTTPServerList httpServerList;
    private final ArrayList<SSDPSearchSocket> ssdpSockets = new ArrayList<>();
    private Advertiser advertiser;

    /**
     * A parse failure of the description or of any SCPD becomes InvalidDescriptionException; SCPD
     * paths are resolved beside the description.
     */
    public Device(String descriptionPath) throws InvalidDescriptionException {
        descriptionFile = new File(descriptionPath);
        try {
            rootNode = UPnP.getXMLParser().parse(descriptionFile);
            deviceNode = rootNode == null ? null : rootNode.getNode("device");
            if (deviceNode == null) {
                throw new InvalidDescriptionException("no device in " + descriptionPath);
            }
            Node list = deviceNode.getNode("serviceList");
            for (int i = 0; list != null && i < list.getNNodes(); i++) {
                Node node = list.getNode(i);
                Node scpd = UPnP.getXMLParser().parse(file(node.getNodeValue("SCPDURL")));
                services.add(new Service(this, node, scpd));
            }
        } catch (ParserException e) {
            throw new InvalidDescriptionException(e);
        }
    }

    /** A URL of the description read as a path of a file beside the description. */
    private File file(String url) {
        // "/scpd/avt.xml" resolves to scpd/avt.xml in the description's directory; the leading
        // slash is stripped so it never means the filesystem root.
        return new File(descriptionFile.getParentFile(), url.startsWith("/") ? url.substring(1) : url);
    }

    public void setUDN(String udn) {
        // Changes the parsed tree, so the served description and every later USN use the new
        // value.
        deviceNode.setNode("UDN", udn);
    }

    public String getUDN() {
        return deviceNode.getNodeValue("UDN");
    }

    public void setFriendlyName(String name) {
        deviceNode.setNode("friendlyName", name);
    }

    public String getFriendlyName() {
        return deviceNode.getNodeValue("friendlyName");
    }

    public void setManufacture(String manufacturer) {
        deviceNode.setNode("manufacturer", manufacturer);
    }

    public String getDeviceType() {
        return deviceNode.getNodeValue("deviceType");
    }

    /** The version shown in the SERVER header. */
    public void setDLNAVersion(String version) {
        dlnaVersion = version;
    }

    public String getServerName() {
        // With version "1.0" this ends in "DLNADOC/1.50 DLNASink/1.0"; with none, the DLNASink
        // part is omitted.
        return "Android/" + Build.VERSION.RELEASE + " UPnP/1.0 DLNADOC/1.50"
                + (dlnaVersion.isEmpty() ? "" : " DLNASink/" + dlnaVersion);
    }

    /** The max-age of the announcements, in seconds. */
    public void setLeaseTime(int seconds) {
        leaseTime = seconds;
    }

    public int getLeaseTime() {
        return leaseTime;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    /** The service of that serviceId or serviceType, or null. */
    public Service getService(String idOrType) {
        for (Service s : services) {
            // The first service matching either the id or the type wins.
            if (s.getServiceID().equals(idOrType) || s.getServiceType().equals(idOrType)) {
                return s;
            }
        }
        return null;
    }

    static String date() {
        // Date format used for HTTP DATE headers; Locale.US keeps English day and month names, and
        // a new formatter per call avoids sharing SimpleDateFormat between threads.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    // ---- start / stop ----

    public boolean start() {
        // Clears any earlier run without sending byebye.
        stop(false);
        HTTPServerList servers = new HTTPServerList();
        // Port 0 gives each address its own free port; location() reads the actual port back.
        if (!servers.open(0)) {
            return false;
        }
        // Set before the SSDP sockets open, so the failure path through stop(false) finds the
        // servers and closes them.
        httpServerList = servers;
        servers.addRequestListener(this);
        servers.start();
        for (HTTPServer server : servers) {
            // One search socket per server address, with this device as the handler; sockets that
            // fail to open are skipped.
            SSDPSearchSocket sock = new SSDPSearchSocket(this);
            if (sock.open(server.getBindAddress())) {
                ssdpSockets.add(sock);
                sock.start();
            }
        }
        // With no SSDP socket at all, start fails and the servers are closed again.
        if (ssdpSockets.isEmpty()) {
            stop(false);
            return false;
        }
        // One alive round goes out at once, before the Advertiser is started.
        announce();
        advertiser = new Advertiser(this);
        advertiser.start();
        return true;
    }

    public boolean stop() {
        return stop(true);
    }

    private synchronized boolean stop(boolean byebye) {
        if (httpServerList == null) {
            // Stopping a device that is not running just returns true.
            return true;
        }
        if (byebye) {
            // Byebye is sent first because advertise does nothing once httpServerList is null.
            advertise(NTS.BYEBYE);
        }
        if (advertiser != null) {
            advertiser.stop();
            advertiser = null;
        }
        for (SSDPSearchSocket sock : ssdpSockets) {
            sock.stop();
            sock.close();
        }
        ssdpSockets.clear();
        httpServerList.stop();
        httpServerList.close();
        httpServerList = null;
        for (Service s : services) {
            // Subscriptions do not outlive a stop, so a restart begins with none.
            s.clearSubscribers();
        }
        return true;
    }

    // ---- SSDP ----

    /** What the device announces and answers to: root device, UDN, device type, then each service type. */
    private ArrayList<String> notificationTypes() {
        ArrayList<String> types = new ArrayList<>();
        types.add("upnp:rootdevice");
        types.add(getUDN());
        types.add(getDeviceType());
        for (Service s : services) {
            // Service types are deduplicated: two services of one type give one entry.
            if (!types.contains(s.getServiceType())) {
                types.add(s.getServiceType());
            }
        }
        return types;
    }

    private String usn(String type) {
        // The UDN's own USN is the UDN; any other type gives, e.g., "uuid:x::upnp:rootdevice".
        return type.equals(getUDN()) ? type : getUDN() + "::" + type;
    }

    private String location(HTTPServer server) {
        String host = server.getBindAddress();
        host = host.indexOf(':') >= 0 ? "[" + host + "]" : host;
        return "http://" + host + ":" + server.getBindPort() + "/" + descriptionFile.getName();
    }

    public void announce() {
        advertise(NTS.ALIVE);
    }

    /**
     * Sends one NOTIFY per notification type from each server address, to the SSDP group of that
     * address's family.
     */
    private synchronized void advertise(String nts) {
        if (httpServerList == null) {
            return;
        }
        for (HTTPServer server : httpServerList) {
            String addr = server.getBindAddress();
            boolean v6 = addr.indexOf(':') >= 0;
            HTTPMUSocket sock = new HTTPMUSocket();
            sock.setMulticastInetAddress(v6 ? SSDP.getIPv6Address() : SSDP.ADDRESS, SSDP.PORT);
            for (String type : notificationTypes()) {
                HTTPRequest req = new HTTPRequest();
                req.setMethod("NOTIFY");
                req.setURI("*");
                req.setHost(v6 ? SSDP.getIPv6Address() : SSDP.ADDRESS, SSDP.PORT);
                // Byebye carries only NT, NTS and USN besides HOST.
                if (nts.equals(NTS.ALIVE)) {
                    req.setHeader("CACHE-CONTROL", "max-age=" + leaseTime);
                    req.setHeader("LOCATION", location(server));
                    req.setHeader("SERVER", getServerName());
                }
                req.setHeader("NT", type);
                req.setHeader("NTS", nts);
                req.setHeader("USN", usn(type));
                sock.post(req, addr, 4);
            }
        }
    }

    /** Answers an M-SEARCH whose ST names this device (or ssdp:all) with one unicast reply per match. */
    public void deviceSearchReceived(CastSSDPPacket packet) {
        // Read from the raw datagram; a missing ST gives "", which matches no type, so nothing is
        // sent.
        String st = HTTPHeader.getValue(packet.getData(), "ST");
        HTTPServerList servers = httpServerList;
        // LOCATION must name the server bound to the address the search arrived on; an address
        // with no server gets no reply.
        HTTPServer server = servers == null ? null : servers.getServer(packet.getLocalAddress());
        if (server == null) {
            return;
        }
        for (String type : notificationTypes()) {
            // ssdp:all gets a reply for every type: a root device with two distinct service types
            // gets five.
            if (!st.equals("ssdp:all") && !st.equals(type)) {
                continue;
            }
            HTTPResponse res = new HTTPResponse();
            res.setStatusCode(200);
            res.setHeader("CACHE-CONTROL", "max-age=" + leaseTime);
            res.setHeader("DATE", date());
            // EXT is sent with an empty value.
            res.setHeader("EXT", "");
            res.setHeader("LOCATION", location(server));
            res.setHeader("SERVER", getServerName());
            res.setHeader("ST", type);
            res.setHeader("USN", usn(type));
            // Each reply is unicast to the address and port the search came from.
            new HTTPUSocket().post(packet.getRemoteAddress(), packet.getRemotePort(), res.getHeader(), "", false);
        }
    }

    // ---- HTTP ----

    @Override
    public void httpRequestRecieved(HTTPRequest req) {
        String path = req.getURI();
        // The query string is dropped before the path is matched.
        if (path.indexOf('?') >= 0) {
            path = path.substring(0, path.indexOf('?'));
        }
        HTTPResponse res = new HTTPResponse();
        res.setHeader("SERVER", getServerName());
        res.setHeader("DATE", date());
        // Every GET is answered from files; a path not found gets 404 in serveFile.
        if (req.isMethod("GET")) {
            serveFile(path, res);
            req.post(res);
            return;
        }
        for (Service s : services) {
            if (req.isMethod("POST") && path.equals(s.getControlURL())) {
                control(req, s, res);
                return;
            }
            // The request goes to the service, and no response is posted here.
            if ((req.isMethod("SUBSCRIBE") || req.isMethod("UNSUBSCRIBE")) && path.equals(s.getEventSubURL())) {
                s.subscribe(req);
                return;
            }
        }
        // Any other method or path gets 404.
        res.setStatusCode(404);
        req.post(res);
    }

    /** The description (as it stands now), or an SCPD or icon file it names. */
    private void serveFile(String path, HTTPResponse res) {
        if (path.equals("/" + descriptionFile.getName())) {
            res.setStatusCode(200);
            res.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
            // Serialized from the live tree on each request, so later changes to the description
            // show.
            res.setContent(UPnP.XML_DECLARATION + rootNode);
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (Service s : services) {
            urls.add(s.getSCPDURL());
        }
        Node icons = deviceNode.getNode("iconList");
        for (int i = 0; icons != null && i < icons.getNNodes(); i++) {
            urls.add(icons.getNode(i).getNodeValue("url"));
        }
        for (String url : urls) {
            // A URL with or without a leading slash matches: "scpd.xml" and "/scpd.xml" both match
            // "/scpd.xml".
            if ((url.startsWith("/") ? url : "/" + url).equals(path)) {
                try {
                    // Content is set before the status, so a read failure leaves it unset, the
                    // search goes on, and the request can end in 404.
                    res.setContent(Files.readAllBytes(file(url).toPath()));
                    res.setStatusCode(200);
                    // Chosen by extension; any other ending, such as ".bmp", is sent as image/gif.
                    res.setHeader("Content-Type", url.endsWith(".xml") ? "text/xml; charset=\"utf-8\""
                            : url.endsWith(".png") ? "image/png"
                            : url.endsWith(".jpg") || url.endsWith(".jpeg") ? "image/jpeg" : "image/gif");
                    return;
                } catch (IOException e) {
                    Debug.warning("read " + url, e);
                }
            }
        }
        res.setStatusCode(404);
    }

    private static String localName(Node node) {
        // "u:Play" gives "Play"; a name without a prefix is kept whole because indexOf gives -1.
        return node.getName().substring(node.getName().indexOf(':') + 1);
    }

    /** A SOAP control request: an action of the service, or QueryStateVariable. */
    private void control(HTTPRequest req, Service service, HTTPResponse res) {
        res.setHeader("Content-Type", "text/xml; charset=\"utf-8\"");
        res.setHeader("EXT", "");
        Node call = null;
        try {
            Node body = UPnP.getXMLParser().parse(req.getContentString()).getNodeEndsWith("Body");
            // The call is the first child of Body; a parse failure or an empty Body leaves call
            // null and name "".
            call = body == null || body.getNNodes() == 0 ? null : body.getNode(0);
        } catch (ParserException | RuntimeException e) {
            Debug.warning("SOAP body", e);
        }
        String name = call == null ? "" : localName(call);
        if (name.equals("QueryStateVariable")) {
            Node varName = call.getNodeEndsWith("varName");
            StateVariable var = varName == null ? null : service.getStateVariable(varName.getValue());
            // An unknown variable, or a query listener answering false, gives error 404; with no
            // query listener, any known variable is answered.
            if (var == null || (queryListener != null && !queryListener.queryControlReceived(var))) {
                fault(req, res, 404, "Invalid Var");
                return;
            }
            ok(req, res, "<u:QueryStateVariableResponse xmlns:u=\"urn:schemas-upnp-org:control-1-0\">"
                    + new Node("return", var.getValue()) + "</u:QueryStateVariableResponse>");
            return;
        }
        Action action = service.createAction(name);
        if (action == null) {
            fault(req, res, 401, "Invalid Action");
            return;
        }
        // In-arguments are copied from the call's child elements by local name; unknown elements
        // and out-arguments are ignored, and absent ones stay "".
        for (int i = 0; i < call.getNNodes(); i++) {
            Argument arg = action.getArgument(localName(call.getNode(i)));
            if (arg != null && !arg.isOutDirection()) {
                arg.setValue(call.getNode(i).getValue());
            }
        }
        // The peer is stored as "/a.b.c.d:port".
        action.setRequestHostAddress(req.getRemoteAddress());
        boolean done;
        try {
            // No listener, a false result or a RuntimeException all end in error 501.
            done = actionListener != null && actionListener.actionControlReceived(action);
        } catch (RuntimeException e) {
            Debug.warning("action " + name, e);
            done = false;
        }
        if (!done) {
            fault(req, res, 501, "Action Failed");
            return;
        }
        // The reply element is the action name plus "Response", in the service-type namespace,
        // holding out-arguments in argument-list order.
        StringBuilder b = new StringBuilder("<u:").append(name).append("Response xmlns:u=\"")
                .append(service.getServiceType()).append("\">");
        for (Argument arg : action.getArgumentList()) {
            if (arg.isOutDirection()) {
                b.append(new Node(arg.getName(), arg.getValue()));
            }
        }
        ok(req, res, b.append("</u:").append(name).append("Response>").toString());
    }

    private static void ok(HTTPRequest req, HTTPResponse res, String body) {
        res.setStatusCode(200);
        res.setContent(UPnP.XML_DECLARATION + SOAP_ENVELOPE + body + "</s:Body></s:Envelope>");
        req.post(res);
    }

    private static void fault(HTTPRequest req, HTTPResponse res, int code, String description) {
        // Every fault is HTTP 500; the UPnP error code goes only in the body, e.g. an unknown
        // action gives errorCode 401.
        res.setStatusCode(500);
        res.setContent(UPnP.XML_DECLARATION + SOAP_ENVELOPE + "<s:Fault><faultcode>s:Client</faultcode>"
                + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\">"
                + "<errorCode>" + code + "</errorCode><errorDescription>" + description
                + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
        req.post(res);
    }
}
