/*
 * Maps PlayState PLAYING, STOP, PAUSED and LOADING to their CloudPlayState counterparts, with
 * PAUSED becoming PAUSE; any other state becomes UNKNOWN.
 */
package com.bytedance.ott.cloud.common.state

import com.bytedance.ott.cloud.common.bean.CloudPlayState
import com.bytedance.ott.common.bean.PlayState

/**
 * 将 [PlayState] 转换为 [CloudPlayState]
 */
fun PlayState.cloudPlayState(): CloudPlayState {
    return when (this) {
        PlayState.PLAYING -> CloudPlayState.PLAYING
        PlayState.STOP -> CloudPlayState.STOP
        PlayState.PAUSED -> CloudPlayState.PAUSE
        PlayState.LOADING -> CloudPlayState.LOADING
        else -> CloudPlayState.UNKNOWN
    }
}
