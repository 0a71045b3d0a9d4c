/*
 * Enumerates four media kinds: video, audio, image and article.
 */
package com.zaltatro.link.sink.api;

public enum MediaType {
    VIDEO, AUDIO, IMAGE, ARTICLE
}
