/*
 * Pairs an extra string from the sink with one from the source.
 */
package com.zaltatro.link.sink.bean;

public class ExtraInfo {
    public String sinkExtra;
    public String sourceExtra;
}
