// Stand-in for the video engine's video model (com.ss.ttvideoengine.model.VideoModel). Casts play direct URLs, so no
// model is ever built; the type is only read.
package com.ss.ttvideoengine.model;

public class VideoModel {
    public boolean isMp4Source() {
        return false;
    }
}
