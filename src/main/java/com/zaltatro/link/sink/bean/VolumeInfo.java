/*
 * Carries a single integer volume value.
 */
package com.zaltatro.link.sink.bean;

public class VolumeInfo {
    public int volume;
}
