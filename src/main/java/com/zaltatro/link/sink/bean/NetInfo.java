/*
 * Pairs the sink's IP address with the source's IP address.
 */
package com.zaltatro.link.sink.bean;

public class NetInfo {
    public String sinkIp;
    public String sourceIp;
}
