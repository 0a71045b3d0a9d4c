package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;

import java.util.ArrayList;

/** One call of an action: a fresh set of arguments per control request. */
public class Action {
    private final Service service;
    private final String name;
    private final ArrayList<Argument> arguments = new ArrayList<>();
    private String requestHostAddress = "";

    Action(Service service, Node node) {
        this.service = service;
        name = node.getNodeValue("name");
        Node list = node.getNode("argumentList");
        for (int i = 0; list != null && i < list.getNNodes(); i++) {
            arguments.add(new Argument(service, list.getNode(i)));
        }
    }

    public Service getService() {
        return service;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Argument> getArgumentList() {
        return arguments;
    }

    /** null when the action has no such argument. */
    public Argument getArgument(String name) {
        for (Argument a : arguments) {
            if (a.getName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** "" when the action has no such argument. */
    public String getArgumentValue(String name) {
        Argument a = getArgument(name);
        return a == null ? "" : a.getValue();
    }

    /** 0 when the argument is missing or not a number. */
    public int getArgumentIntegerValue(String name) {
        try {
            return Integer.parseInt(getArgumentValue(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Does nothing when the action has no such argument. */
    public void setArgumentValue(String name, String value) {
        Argument a = getArgument(name);
        if (a != null) {
            a.setValue(value);
        }
    }

    public void setArgumentValue(String name, int value) {
        setArgumentValue(name, String.valueOf(value));
    }

    /** The requesting peer as "/a.b.c.d:port"; "" for an action not made from a request. */
    public String getRequestHostAddress() {
        return requestHostAddress;
    }

    void setRequestHostAddress(String address) {
        requestHostAddress = address;
    }
}
