package com.zaltatro.cast.linkcommon.cybergarage.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An XML element: its name as written, prefix included ("dc:title"), its attributes, and either a
 * text value or child elements.
 */
public class Node {
    private final String name;
    private String value = "";
    private Node parent;
    private final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
    private final ArrayList<Node> children = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public Node(String name, String value) {
        this(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public Node getParentNode() {
        return parent;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** "" when the attribute is absent. */
    public String getAttributeValue(String name) {
        String v = attributes.get(name);
        return v == null ? "" : v;
    }

    public void addNode(Node node) {
        node.parent = this;
        children.add(node);
    }

    public int getNNodes() {
        return children.size();
    }

    public Node getNode(int n) {
        return children.get(n);
    }

    /** The first child element of that exact name, or null. */
    public Node getNode(String name) {
        for (Node n : children) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** The first child element whose name ends with the given text (any namespace prefix), or null. */
    public Node getNodeEndsWith(String suffix) {
        for (Node n : children) {
            if (n.name.endsWith(suffix)) {
                return n;
            }
        }
        return null;
    }

    /** The value of the named child, or "" when there is none. */
    public String getNodeValue(String name) {
        Node n = getNode(name);
        return n == null ? "" : n.value;
    }

    /** Sets the value of the named child, adding the child when it is missing. */
    public void setNode(String name, String value) {
        Node n = getNode(name);
        if (n == null) {
            addNode(n = new Node(name));
        }
        n.setValue(value);
    }

    public static String escape(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** The element as XML text, values and attributes escaped. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        b.append('>');
        if (children.isEmpty()) {
            b.append(escape(value));
        }
        for (Node n : children) {
            b.append(n);
        }
        return b.append("</").append(name).append('>').toString();
    }
}
