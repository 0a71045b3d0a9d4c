/*
 * Wraps a NetInfo result together with a status string.
 */
package com.zaltatro.link.sink.bean;

public class GetNetInfo {
    public String status;
    public NetInfo result;
}
