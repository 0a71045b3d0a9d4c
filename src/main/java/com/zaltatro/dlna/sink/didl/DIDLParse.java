/*
 * Extracts playback metadata from a DIDL-Lite string into a DIDL object. preprocess wraps bare
 * item fragments in a namespaced root, strips escaped XML declarations and Metadata tags, and
 * unescapes entities, then the UPnP XML parser reads the text. parse takes upnp:class from the
 * root and then from the item, where the item's value wins. It also reads the title, album,
 * artist, album art and item id. Absent elements leave fields null, and a parser failure yields
 * null.
 */
package com.zaltatro.dlna.sink.didl;

import com.zaltatro.cast.common.Logger;
import org.apache.commons.text.StringEscapeUtils;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.UPnP;
import com.zaltatro.cast.linkcommon.cybergarage.xml.Node;
import com.zaltatro.cast.linkcommon.cybergarage.xml.Parser;
import com.zaltatro.cast.linkcommon.cybergarage.xml.ParserException;

public class DIDLParse {
    private static final String TAG = "DIDLParse";
    private static final String didlPrefix = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
    private static final String didlPostfix = "</DIDL-Lite>";

    private static String fixMissingNamespaces(String origin){
        // Only text starting exactly with <item is wrapped, so leading whitespace or a declaration
        // leaves it unchanged; a null argument throws NullPointerException here.
        if(origin.startsWith("<item")){
            String retVal = didlPrefix + origin + didlPostfix;
            return retVal;
        } else {
            return origin;
        }
    }

    private static String preprocess(String raw){
        Logger.d(TAG, "in preprocess:" + raw);
        String after = fixMissingNamespaces(raw);
        // The reluctant .+? removes each escaped declaration separately, stopping at the first
        // ?&gt; instead of swallowing the text between two declarations.
        after = after.replaceAll("&lt;\\?xml(.+?)\\?&gt;", "").trim();
        after = after.replaceAll("\\<Metadata\\>", "");
        after = after.replaceAll("\\<\\/Metadata\\>", "");
        // Unescaping runs before the ampersand replace: &lt;item&gt;a&amp;b becomes <item>a&b and
        // then <item>a&amp;b, so the markup is real while literal ampersands stay escaped for the
        // parser.
        after = StringEscapeUtils.unescapeHtml3(after).replace("&", "&amp;").replace("qq:songID", "qq").replace("/qq:songID", "/qq");
        Logger.d(TAG, "after preprocess str:" + after);
        return after;
    }

    public static DIDL parse(String metaDataWithoutEscape) {
        Logger.d(TAG, "in parse:" + metaDataWithoutEscape);
        String str = preprocess(metaDataWithoutEscape);
        Parser xmlParser = UPnP.getXMLParser();
        try {
            Node rootNode = xmlParser.parse(str);
            if(rootNode == null) {
                Logger.d(TAG, "rootNode is null");
                return null;
            }

            // The root-level class is a fallback, kept only when the item lacks its own.
            Node rootTypeNode = rootNode.getNode("upnp:class");
            DIDL retVal = new DIDL();
            if(rootTypeNode == null){
                Logger.w(TAG, "rootTypeNode is null");
            } else {
                String rootUpnpClass = rootTypeNode.getValue();
                retVal.upnpClass = rootUpnpClass;
                Logger.d(TAG, "parse upnp:class: " + "didl:" + retVal);
            }
            Node item = rootNode.getNode("item");
            // Without an item, only upnpClass can be set, and the object is still returned.
            if (item == null) {
                Logger.w(TAG, "item is null, didl:" + retVal);
                return retVal;
            }

            Node upnpClassNode = item.getNode("upnp:class");
            Node dcTitleNode = item.getNode("dc:title");
            Node albumNode = item.getNode("upnp:album");
            Node artist = item.getNode("upnp:artist");
            Node albumArtURINode = item.getNode("upnp:albumArtURI");

            if(upnpClassNode != null){
                String upnpClass = upnpClassNode.getValue();
                retVal.upnpClass = upnpClass;
            }
            if(dcTitleNode != null){
                String title = dcTitleNode.getValue();
                retVal.dcTitle = title;
            }
            if(albumNode != null){
                retVal.album = albumNode.getValue();
            }
            if(artist != null){
                retVal.mediaArtist = artist.getValue();
            }

            if(albumArtURINode != null){
                retVal.albumArtURI = albumArtURINode.getValue();
            }

            if (item != null){
                // connectId comes from the item's id attribute.
                retVal.connectId = item.getAttributeValue("id");
            }
            Logger.d(TAG, "parse success, didl:" + retVal);
            return retVal;
        } catch (ParserException e) {
            Logger.w(TAG, "parse didl failed:" + e);
            return null;
        }
    }

}
