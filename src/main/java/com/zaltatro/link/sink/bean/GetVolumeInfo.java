/*
 * Wraps a VolumeInfo result together with a status string.
 */
package com.zaltatro.link.sink.bean;

public class GetVolumeInfo {
    public String status;
    public VolumeInfo result;
}
