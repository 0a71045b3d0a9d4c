/*
 * Parses XML from a string or a file with the platform's SAX parser into a Node tree and returns
 * its root element. Both public entry points wrap their source in an InputSource and pass it to
 * one private parse. That method's handler keeps a cursor on the open element and a buffer of the
 * text read since the last tag. Every failure, whether I/O or parsing, comes out as a
 * ParserException.
 */
package com.zaltatro.cast.linkcommon.cybergarage.xml;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Builds a Node tree. Namespaces are not processed, so names keep their prefixes ("upnp:class").
 * A leaf's value is its text, trimmed.
 */
public class Parser {

    public Node parse(String xml) throws ParserException {
        return parse(new InputSource(new StringReader(xml)));
    }

    public Node parse(File file) throws ParserException {
        // try-with-resources closes the stream after parsing, even when parsing throws; a file
        // that cannot be opened is wrapped the same way.
        try (InputStream in = new FileInputStream(file)) {
            return parse(new InputSource(in));
        } catch (IOException e) {
            throw new ParserException(e);
        }
    }

    private Node parse(InputSource source) throws ParserException {
        // The anonymous handler can only write through a final local, so the root comes back in
        // this one-slot array.
        final Node[] root = new Node[1];
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
                private Node current;
                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attrs) {
                    Node node = new Node(qName);
                    for (int i = 0; i < attrs.getLength(); i++) {
                        node.setAttribute(attrs.getQName(i), attrs.getValue(i));
                    }
                    // The first element opened becomes the root; each later one hangs under the
                    // element still open, so the tree follows the nesting.
                    if (current == null) {
                        root[0] = node;
                    } else {
                        current.addNode(node);
                    }
                    current = node;
                    // Clearing here drops any text between a parent's start tag and its first
                    // child.
                    text.setLength(0);
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName) {
                    // Only childless elements take a value: for "<a> x </a>" the value is "x",
                    // while a parent keeps "".
                    if (current.getNNodes() == 0) {
                        current.setValue(text.toString().trim());
                    }
                    text.setLength(0);
                    // Closing the root sets the cursor back to null.
                    current = current.getParentNode();
                }
            });
        } catch (Exception e) {
            throw new ParserException(e);
        }
        return root[0];
    }
}
