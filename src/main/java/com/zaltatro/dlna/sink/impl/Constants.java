/*
 * Holds string constants for a DLNA media renderer. They cover resource paths of its device and
 * service descriptions and icons, UPnP AV action names, a URL fragment and a URL pattern for
 * particular media sources, and a protocol-info list of the formats the renderer can accept as a
 * sink.
 */
package com.zaltatro.dlna.sink.impl;

public class Constants {
    /**
     * Relative resource paths under one MediaRendererDevice root: the device description, then the
     * AVTransport, ConnectionManager and RenderingControl service descriptions.
     */
    public static final String MEDIA_RENDER = "MediaRendererDevice/MediaRenderer.xml";
    public static final String AV_TRANSPORT = "MediaRendererDevice/service/AVTransport.xml";
    public static final String CONNECTION_MANAGER = "MediaRendererDevice/service/ConnectionManager.xml";
    public static final String RENDERING_CONTROL = "MediaRendererDevice/service/RenderingControl.xml";
    /**
     * UPnP AV action names, spelled exactly as the standard services define them. They cover
     * setting the transport URI, transport control, position, media and transport queries, volume
     * control and protocol info; a different spelling would not match the standard action.
     */
    public static final String SET_AV_TRANSPORT_URI = "SetAVTransportURI";
    public static final String PLAY = "Play";
    public static final String PAUSE = "Pause";
    public static final String SEEK = "Seek";
    public static final String STOP = "Stop";
    public static final String GET_POSITION_INFO = "GetPositionInfo";
    public static final String SET_VOLUME = "SetVolume";
    public static final String GET_VOLUME = "GetVolume";
    public static final String GET_VOLUME_DB_RANGE = "GetVolumeDBRange";
    public static final String GET_PROTOCOL_INFO = "GetProtocolInfo";
    public static final String GET_MEDIAINFO = "GetMediaInfo";
    public static final String GET_TRANSPORT_INFO = "GetTransportInfo";
    /**
     * Icon resources in two image formats under the same device root.
     */
    public static final String ICON_PNG = "MediaRendererDevice/icons/icon.png";
    public static final String ICON_GIF = "MediaRendererDevice/icons/icon.gif";
    /**
     * A plain substring, not a regular expression; ActionControl.stop tests cast URLs for the same
     * text written inline.
     */
    public static final String QQ_MUSIC = "music.tc.qq";
    public static final String BILI_VIDEO = "htt.*/upgcxcode/.*";

    /**
     * Comma-separated protocolInfo entries in the UPnP form
     * protocol:network:contentFormat:additionalInfo. Each entry is http-get with a wildcard
     * network and wildcard additional info, so only the MIME type varies. Entries run images
     * first, then one application type, then video, then audio. Some types appear in more than one
     * spelling, such as image/gif and image/GIF, each as its own entry. A new format is added by
     * appending another http-get:*:type/subtype:* entry after a comma, with no spaces.
     */
    public static final String QPLAY_GET_PROTOCOL_INFO_SINK = "http-get:*:image/x-ycbcr-yuv420:*,http-get:*:image/x-xpixmap:*,http-get:*:image/x-xfig:*,http-get:*:image/x-xbm:*,http-get:*:image/x-xbitmap:*,http-get:*:image/x-wmf:*,http-get:*:image/x-windows-bmp:*,http-get:*:image/x-rgb:*,http-get:*:image/x-quicktime:*,http-get:*:image/x-psd:*,http-get:*:image/x-portable-pixmap:*,http-get:*:image/x-portable-graymap:*,http-get:*:image/x-portable-bitmap:*,http-get:*:image/x-portable-anymap:*,http-get:*:image/x-png:*,http-get:*:image/x-pict:*,http-get:*:image/x-photoshop:*,http-get:*:image/x-pcx:*,http-get:*:image/x-ms-bmp:*,http-get:*:image/x-jg:*,http-get:*:image/x-icon:*,http-get:*:image/xicon:*,http-get:*:image/x-ico:*,http-get:*:image/x-guffaw:*,http-get:*:image/x-eps:*,http-get:*:image/x-emf:*,http-get:*:image/x.djvu:*,http-get:*:image/x-djvu:*,http-get:*:image/x-dcraw:*,http-get:*:image/x-citrix-pjpeg:*,http-get:*:image/x-bmp:*,http-get:*:image/x-bitmap:*,http-get:*:image/vnd.wap.wbmp:*,http-get:*:image/vnd.ms-photo:*,http-get:*:image/vnd.ms-modi:*,http-get:*:image/vnd.microsoft.icon:*,http-get:*:image/vnd.dxf:*,http-get:*:image/vnd.dwg:*,http-get:*:image/vnd.djvu:*,http-get:*:image/vnd.adobe.photoshop:*,http-get:*:image/tiff:*,http-get:*:image/svg+xml:*,http-get:*:image/png:*,http-get:*:image/pjpeg:*,http-get:*:image/pict:*,http-get:*:image/pdf:*,http-get:*:image/jpg:*,http-get:*:image/jpeg-cmyk:*,http-get:*:image/jpeg:*,http-get:*:image/jp2:*,http-get:*:image/icon:*,http-get:*:image/ico:*,http-get:*:image/GIF:*,http-get:*:image/gif:*,http-get:*:image/fits:*,http-get:*:image/cur:*,http-get:*:image/bmp:*,http-get:*:image/bitmap:*,http-get:*:application/x-shockwave-flash:*,http-get:*:video/m3u8:*,http-get:*:video/ogm:*,http-get:*:video/hlv:*,http-get:*:video/wtv:*,http-get:*:video/x-rmvb:*,http-get:*:video/rmvb:*,http-get:*:video/x-rm:*,http-get:*:video/rm:*,http-get:*:video/x-nerodigital-ps:*,http-get:*:video/wt:*,http-get:*:video/x-matroska:*,http-get:*:video/mkv:*,http-get:*:video/x-mkv:*,http-get:*:video/x-xvid:*,http-get:*:video/xvid:*,http-get:*:video/x-divx:*,http-get:*:video/divx:*,http-get:*:video/x-motion-jpeg:*,http-get:*:video/x-swf:*,http-get:*:video/x-sgi-movie:*,http-get:*:video/x-pn-realvideo:*,http-get:*:video/x-pn-realaudio:*,http-get:*:video/MP2T:*,http-get:*:video/mpeg2:*,http-get:*:video/x-mp4:*,http-get:*:video/x-m4v:*,http-get:*:video/x-flv:*,http-get:*:video/x-dv:*,http-get:*:video/wmv:*,http-get:*:video/webm:*,http-get:*:video/vnd.objectvideo:*,http-get:*:video/unknown:*,http-get:*:video/swf:*,http-get:*:video/quicktime:*,http-get:*:video/mpg4:*,http-get:*:video/mpeg3:*,http-get:*:video/mp4v-es:*,http-get:*:video/mp4:*,http-get:*:video/m4v:*,http-get:*:video/flv:*,http-get:*:video/f4v:*,http-get:*:video/avi:*,http-get:*:video/asx:*,http-get:*:video/3gpp2:*,http-get:*:video/3gpp:*,http-get:*:video/ape:*,http-get:*:video/aiff:*,http-get:*:video/ra:*,http-get:*:video/flac:*,http-get:*:video/ac3:*,http-get:*:video/aac:*,http-get:*:video/ogg:*,http-get:*:video/m4a:*,http-get:*:video/wav:*,http-get:*:video/asf:*,http-get:*:video/wma:*,http-get:*:video/mp3:*,http-get:*:audio/ape:*,http-get:*:audio/x-asf-pf:*,http-get:*:audio/wma:*,http-get:*:audio/x-wav:*,http-get:*:audio/vorbis:*,http-get:*:audio/x-scpls:*,http-get:*:audio/x-ra:*,http-get:*:audio/ra:*,http-get:*:audio/x-realaudio:*,http-get:*:audio/x-pn-realaudio-plugin:*,http-get:*:audio/x-pn-realaudio:*,http-get:*:audio/x-ms-wma:*,http-get:*:audio/x-ms-wax:*,http-get:*:audio/x-mpeg-url:*,http-get:*:audio/x-mpeg3:*,http-get:*:audio/x-mp3:*,http-get:*:audio/x-midi:*,http-get:*:audio/x-m4a:*,http-get:*:audio/x-flac:*,http-get:*:audio/flac:*,http-get:*:audio/x-ac3:*,http-get:*:audio/ac3:*,http-get:*:audio/x-aac:*,http-get:*:audio/aac:*,http-get:*:audio/x-aiff:*,http-get:*:audio/wave:*,http-get:*:audio/wav:*,http-get:*:audio/vnd.rn-realaudio:*,http-get:*:audio/vnd.qcelp:*,http-get:*:audio/vnd.dlna.adts:*,http-get:*:audio/unknown:*,http-get:*:audio/playlist:*,http-get:*:audio/x-ogg:*,http-get:*:audio/ogg:*,http-get:*:audio/mpg:*,http-get:*:audio/mpeg-url:*,http-get:*:audio/mpeg3:*,http-get:*:audio/mpeg2:*,http-get:*:audio/x-mpeg:*,http-get:*:audio/mpeg:*,http-get:*:audio/mp4a-latm:*,http-get:*:audio/mp4:*,http-get:*:audio/mp3:*,http-get:*:audio/mp2:*,http-get:*:audio/mp1:*,http-get:*:audio/x-dts:*,http-get:*:audio/midi:*,http-get:*:audio/mid:*,http-get:*:audio/m4a:*,http-get:*:audio/x-atrac3:*,http-get:*:audio/basic:*,http-get:*:audio/asf:*";
}
