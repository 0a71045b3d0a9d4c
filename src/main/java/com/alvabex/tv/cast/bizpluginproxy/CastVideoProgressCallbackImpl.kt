package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.video.video.IVideoProgressCallback

/**
 * Maps each player progress and seek callback onto a single PlayerControls member.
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
        callback.show()
    }

    override fun onSeekGestureEnd() {
        callback.release()
    }

    override fun onLongPressSeekStart() {
        callback.hide()
    }
}
