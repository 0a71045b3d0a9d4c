/*
 * Playback status snapshot: a status string plus the track duration and the current relative time,
 * both as longs.
 */
package com.zaltatro.link.sink.bean;

public class StatusInfo {
    public String status;
    public long trackDuration;
    public long relTime;

    @Override
    public String toString() {
        return "StatusInfo{" +
                "status='" + status + '\'' +
                ", trackDuration=" + trackDuration +
                ", relTime=" + relTime +
                '}';
    }
}
