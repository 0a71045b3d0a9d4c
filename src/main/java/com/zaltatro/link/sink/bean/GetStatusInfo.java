/*
 * Wraps a StatusInfo result together with a status string.
 */
package com.zaltatro.link.sink.bean;

public class GetStatusInfo {
    public String status;
    public StatusInfo result;
}
