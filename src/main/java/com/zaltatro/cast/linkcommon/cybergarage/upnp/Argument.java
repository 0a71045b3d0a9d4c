/*
 * One argument of an action, read from an argumentList entry of the SCPD, with the value of one
 * call; it starts as "".
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;

public class Argument {
    private final Service service;
    private final String name;
    private final boolean out;
    private final String relatedStateVariable;
    private String value = "";

    Argument(Service service, Node node) {
        this.service = service;
        name = node.getNodeValue("name");
        // Any direction other than exactly "out" counts as in.
        out = "out".equals(node.getNodeValue("direction"));
        relatedStateVariable = node.getNodeValue("relatedStateVariable");
    }

    public String getName() {
        return name;
    }

    public boolean isOutDirection() {
        return out;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        // Null is stored as "", so getValue never returns null.
        this.value = value == null ? "" : value;
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public StateVariable getRelatedStateVariable() {
        // Looked up by name on every call, through the owning service.
        return service.getStateVariable(relatedStateVariable);
    }
}
