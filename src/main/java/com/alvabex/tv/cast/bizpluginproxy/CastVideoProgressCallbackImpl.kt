package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.video.video.IVideoProgressCallback

/**
 * Passes each player progress and seek callback on to one PlayerControls member; the seek
 * callbacks keep their names there.
 */
class CastVideoProgressCallbackImpl(private val callback: PlayerControls) : IVideoProgressCallback {
    override fun getCurrentProgressBarPos(): Int {
        // The reported progress bar position is PlayerControls.currentIndex.
        return callback.currentIndex
    }

    override fun onUpdateProgress(cur: Int, duration: Int) {
        callback.scrollTo(cur, duration)
    }

    override fun onSeekGestureStart() {
        callback.onSeekGestureStart()
    }

    override fun onSeekGestureEnd() {
        callback.onSeekGestureEnd()
    }

    override fun onLongPressSeekStart() {
        callback.onLongPressSeekStart()
    }
}
