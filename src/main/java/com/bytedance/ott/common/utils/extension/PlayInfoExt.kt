/*
 * Reads and writes VideoInfo2 extras by key, forwarding each call to extras.get or extras.put.
 */
package com.bytedance.ott.common.utils.extension

import com.bytedance.ott.common.bean.VideoInfo2

/**
 * VideoInfo2 扩展
 */
fun <T> VideoInfo2.getExtra(key: String) = extras.get<T>(key)

fun <T> VideoInfo2.getExtra(key: String, value: T ) = extras.get(key,value)

fun VideoInfo2.setExtra(key: String, value: Any?) {
    extras.put(key,value)
}
