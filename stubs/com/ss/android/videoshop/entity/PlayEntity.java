// Stand-in for the player framework's play entity (com.ss.android.videoshop.entity.PlayEntity): what to play (URL,
// start position, bundle of extras, tags) and which remote keys the media view routes. Two entities are equal when
// their id and URL are, so an equal entity resumes the running play and a new id restarts it.
package com.ss.android.videoshop.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.videoshop.settings.PlaySettings;
import com.ss.ttvideoengine.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class PlayEntity {
    private int id;
    private String videoUrl;
    private long startPosition;
    private Bundle bundle;
    private String tag;
    private String subTag;
    private final PlaySettings playSettings = new PlaySettings();
    private List<Integer> supportKeyCodeList = new ArrayList<>();
    private List<Integer> supportLongPressKeyCodeList = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSubTag() {
        return subTag;
    }

    public void setSubTag(String subTag) {
        this.subTag = subTag;
    }

    public PlaySettings getPlaySettings() {
        return playSettings;
    }

    /** Casts play direct URLs: there is never a video model. */
    public VideoModel getVideoModel() {
        return null;
    }

    public List<Integer> getSupportKeyCodeList() {
        return supportKeyCodeList;
    }

    public void setSupportKeyCodeList(List<Integer> keyCodes) {
        supportKeyCodeList = keyCodes == null ? new ArrayList<>() : keyCodes;
    }

    public List<Integer> getSupportLongPressKeyCodeList() {
        return supportLongPressKeyCodeList;
    }

    public void setSupportLongPressKeyCodeList(List<Integer> keyCodes) {
        supportLongPressKeyCodeList = keyCodes == null ? new ArrayList<>() : keyCodes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayEntity)) {
            return false;
        }
        PlayEntity other = (PlayEntity) o;
        return id == other.id && TextUtils.equals(videoUrl, other.videoUrl);
    }

    @Override
    public int hashCode() {
        return 31 * id + (videoUrl == null ? 0 : videoUrl.hashCode());
    }
}
