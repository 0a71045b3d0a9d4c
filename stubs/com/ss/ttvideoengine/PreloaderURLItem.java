// Stand-in for the video engine's preload task (com.ss.ttvideoengine.PreloaderURLItem), kept by TTVideoEngine.addTask.
package com.ss.ttvideoengine;

public class PreloaderURLItem {
    public final String key;
    public final String videoId;
    public final long preloadSize;
    public final String[] urls;
    public int priorityLevel;

    public PreloaderURLItem(String key, String videoId, long preloadSize, String[] urls) {
        this.key = key;
        this.videoId = videoId;
        this.preloadSize = preloadSize;
        this.urls = urls;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }
}
