/*
 * Holds one service of a device: its entry in the device description, its SCPD, the state
 * variables built from that SCPD, and its event subscribers. subscribe() answers SUBSCRIBE and
 * UNSUBSCRIBE requests; for a new subscriber it posts the response first and then sends one NOTIFY
 * with every evented variable. StateVariable.setValue calls notify(), which drops expired
 * subscribers and passes the changed variable to the others through send(). Each subscriber's lock
 * keeps its NOTIFYs in SEQ order.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPResponse;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;
import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** A service of the device: its description entry, its SCPD and its event subscribers (GENA). */
public class Service {
    private static final int DEFAULT_TIMEOUT = 1800;
    private final Device device;
    private final Node serviceNode;
    private final Node scpd;
    private final ArrayList<StateVariable> stateVariables = new ArrayList<>();
    /**
     * Copy-on-write, so notify() can remove expired entries while it iterates, and request threads
     * can add or remove entries without a lock.
     */
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    Service(Device device, Node serviceNode, Node scpd) {
        this.device = device;
        this.serviceNode = serviceNode;
        this.scpd = scpd;
        Node table = scpd.getNode("serviceStateTable");
        // A SCPD without a serviceStateTable gives a service with no variables.
        for (int i = 0; table != null && i < table.getNNodes(); i++) {
            stateVariables.add(new StateVariable(this, table.getNode(i)));
        }
    }

    public String getServiceType() {
        return serviceNode.getNodeValue("serviceType");
    }

    public String getServiceID() {
        return serviceNode.getNodeValue("serviceId");
    }

    public String getSCPDURL() {
        return serviceNode.getNodeValue("SCPDURL");
    }

    public String getControlURL() {
        return serviceNode.getNodeValue("controlURL");
    }

    public String getEventSubURL() {
        return serviceNode.getNodeValue("eventSubURL");
    }

    /** null when the service has no such variable. */
    public StateVariable getStateVariable(String name) {
        for (StateVariable v : stateVariables) {
            if (v.getName().equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** A new call of the named action, or null when the service has none. */
    Action createAction(String name) {
        Node list = scpd.getNode("actionList");
        for (int i = 0; list != null && i < list.getNNodes(); i++) {
            if (list.getNode(i).getNodeValue("name").equals(name)) {
                return new Action(this, list.getNode(i));
            }
        }
        return null;
    }

    private static class Subscriber {
        final String sid = "uuid:" + UUID.randomUUID();
        final URL delivery;
        long expires;
        /**
         * Event key: it is 0 until the initial event goes out and 1 or more afterward, and
         * notify() skips a subscriber still at 0.
         */
        long seq;

        Subscriber(URL delivery) {
            this.delivery = delivery;
        }
    }

    /** Answers SUBSCRIBE (new or renewal) and UNSUBSCRIBE; a new subscriber then gets every evented variable. */
    void subscribe(HTTPRequest req) {
        HTTPResponse res = new HTTPResponse();
        String sid = req.getHeaderValue("SID");
        String callback = req.getHeaderValue("CALLBACK");
        Subscriber sub = null;
        // An empty SID matches no entry, since every generated id starts with uuid:.
        for (Subscriber s : subscribers) {
            if (s.sid.equals(sid)) {
                sub = s;
            }
        }
        boolean added = false;
        // A request with a SID is a renewal or an unsubscribe, so one that also carries CALLBACK
        // or NT is rejected with 400.
        if (!sid.isEmpty() && (!callback.isEmpty() || !req.getHeaderValue("NT").isEmpty())) {
            res.setStatusCode(400);
        } else if (req.isMethod("UNSUBSCRIBE") || !sid.isEmpty()) {
            res.setStatusCode(sub == null ? 412 : 200);
            if (sub != null && req.isMethod("UNSUBSCRIBE")) {
                subscribers.remove(sub);
                sub = null;
            }
        } else if (!req.getHeaderValue("NT").equals("upnp:event") || !callback.startsWith("<")) {
            res.setStatusCode(412);
        } else {
            try {
                // Takes the text from after the first character up to the first '>'. With no '>',
                // substring throws and the request gets 412.
                URL delivery = new URL(callback.substring(1, callback.indexOf('>')));
                // Events go back only to the subscriber's own address.
                if (!InetAddress.getByName(delivery.getHost()).equals(req.getSocket().getSocket().getInetAddress())) {
                    throw new IllegalArgumentException("callback " + delivery + " is not the subscriber's");
                }
                sub = new Subscriber(delivery);
                sub.expires = System.currentTimeMillis() + DEFAULT_TIMEOUT * 1000L;
                subscribers.add(sub);
                added = true;
                res.setStatusCode(200);
            } catch (Exception e) {
                res.setStatusCode(412);
            }
        }
        if (sub != null && res.getStatusCode() == 200) {
            int timeout = DEFAULT_TIMEOUT;
            String t = req.getHeaderValue("TIMEOUT");
            // For example, Second-300 gives 300, while Second-infinite, a missing header or a
            // non-number keeps 1800.
            if (t.startsWith("Second-") && !t.endsWith("infinite")) {
                try {
                    timeout = Integer.parseInt(t.substring(7).trim());
                } catch (NumberFormatException ignore) {
                }
            }
            // Multiplying by a long keeps a large timeout from overflowing as int milliseconds.
            sub.expires = System.currentTimeMillis() + timeout * 1000L;
            res.setHeader("SID", sub.sid);
            res.setHeader("TIMEOUT", "Second-" + timeout);
        }
        res.setHeader("SERVER", device.getServerName());
        res.setHeader("DATE", Device.date());
        // The response goes out first, so the subscriber has its SID before the initial NOTIFY
        // arrives.
        req.post(res);
        if (added) {
            ArrayList<StateVariable> evented = new ArrayList<>();
            for (StateVariable v : stateVariables) {
                if (v.isSendEvents()) {
                    evented.add(v);
                }
            }
            // The lock is held across the initial send, so a concurrent notify() waits, then sees
            // SEQ past 0 and sends. A notify() that ran earlier skipped, and the initial event
            // already carries the current values.
            synchronized (sub) {
                send(sub, evented);
            }
        }
    }

    void notify(StateVariable var) {
        for (Subscriber sub : subscribers) {
            // Expired subscribers are dropped only here, when some variable changes.
            if (sub.expires < System.currentTimeMillis()) {
                subscribers.remove(sub);
            } else {
                synchronized (sub) {
                    if (sub.seq != 0) {
                        send(sub, Collections.singletonList(var));
                    }
                }
            }
        }
    }

    void clearSubscribers() {
        subscribers.clear();
    }

    /** One NOTIFY with a property set of vars, numbered by the subscriber's event key (SEQ). */
    private void send(Subscriber sub, List<StateVariable> vars) {
        StringBuilder b = new StringBuilder(UPnP.XML_DECLARATION)
                .append("<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\">");
        for (StateVariable v : vars) {
            b.append("<e:property>").append(new Node(v.getName(), v.getValue())).append("</e:property>");
        }
        b.append("</e:propertyset>");
        HTTPRequest req = new HTTPRequest();
        req.setMethod("NOTIFY");
        // A callback URL with no path is sent to /.
        req.setURI(sub.delivery.getFile().isEmpty() ? "/" : sub.delivery.getFile());
        req.setHeader("CONTENT-TYPE", "text/xml; charset=\"utf-8\"");
        req.setHeader("NT", "upnp:event");
        req.setHeader("NTS", "upnp:propchange");
        req.setHeader("SID", sub.sid);
        req.setContent(b.toString());
        synchronized (sub) {
            // Reading, bumping and posting under the lock keeps one subscriber's NOTIFYs in SEQ
            // order. After 4294967295 the key goes to 1, so 0 marks only the initial event.
            req.setHeader("SEQ", String.valueOf(sub.seq));
            sub.seq = sub.seq == 0xFFFFFFFFL ? 1 : sub.seq + 1;
            // A callback URL with no port means port 80.
            int port = sub.delivery.getPort() < 0 ? 80 : sub.delivery.getPort();
            // A refused NOTIFY is only logged, and the subscriber stays until it expires.
            if (req.post(sub.delivery.getHost(), port).getStatusCode() != 200) {
                Debug.warning("NOTIFY " + sub.delivery + " not accepted", null);
            }
        }
    }
}
