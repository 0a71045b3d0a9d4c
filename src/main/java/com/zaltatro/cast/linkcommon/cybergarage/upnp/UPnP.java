/*
 * Holds the XML declaration, one XML parser shared by all callers, and a switch that restricts
 * host interfaces to IPv4.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp;

import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.xml.Parser;

public class UPnP {
    public static final int USE_ONLY_IPV4_ADDR = 9;
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
    private static final Parser parser = new Parser();

    public static void setEnable(int value) {
        // Any value other than 9 is ignored, and nothing here turns the restriction off again.
        if (value == USE_ONLY_IPV4_ADDR) {
            HostInterface.USE_ONLY_IPV4_ADDR = true;
        }
    }

    public static Parser getXMLParser() {
        return parser;
    }
}
