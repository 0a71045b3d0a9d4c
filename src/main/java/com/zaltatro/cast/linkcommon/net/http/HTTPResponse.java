package com.zaltatro.cast.linkcommon.net.http;

/** A BDLink answer; the UPnP stack's HTTP response. */
public class HTTPResponse extends com.zaltatro.cast.linkcommon.cybergarage.http.HTTPResponse {
}
