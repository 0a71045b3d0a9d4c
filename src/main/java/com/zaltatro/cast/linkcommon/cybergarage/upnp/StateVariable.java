/*
 * Holds one variable read from a serviceStateTable entry: its name, whether it is evented, and a
 * current value that starts empty. Changing an evented value makes its service notify the
 * subscribers.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;

/** A state variable of a service; a change of an evented one is sent to the subscribers. */
public class StateVariable {
    private final Service service;
    private final String name;
    private volatile boolean sendEvents;
    private volatile String value = "";

    StateVariable(Service service, Node node) {
        this.service = service;
        name = node.getNodeValue("name");
        sendEvents = "yes".equals(node.getAttributeValue("sendEvents"));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSendEvents() {
        return sendEvents;
    }

    public void setSendEvents(boolean sendEvents) {
        this.sendEvents = sendEvents;
    }

    public void setValue(String value) {
        // Null is stored as "". Setting the same value again, such as "1" twice, sends no event,
        // and neither does a change while events are off.
        value = value == null ? "" : value;
        boolean changed = !value.equals(this.value);
        this.value = value;
        if (changed && sendEvents) {
            service.notify(this);
        }
    }
}
