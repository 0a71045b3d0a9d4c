package com.zaltatro.dlna.sink.api;

public enum MediaType {
    VIDEO, //视频类型
    AUDIO, //音频类型
    IMAGE, //图片类型
    ARTICLE //文章
}
