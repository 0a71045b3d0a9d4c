package com.bytedance.ott.common.bean

// The name under which the bytecast files use VideoInfo2.
typealias VideoInfo = VideoInfo2
