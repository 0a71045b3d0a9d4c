// Stand-in for the video engine's per-resolution video info (com.ss.ttvideoengine.model.VideoInfo); a type only.
package com.ss.ttvideoengine.model;

public class VideoInfo {
}
