package com.alvabex.tv.cast.biz.volume

import android.media.AudioManager

internal class MuteVolumeAction(val controller: VolumeController) : () -> Unit {
    /**
     * ADJUST_SAME keeps the level. FLAG_SHOW_UI only brings up the system volume panel.
     */
    override fun invoke() {
        controller.audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_SAME,
            AudioManager.FLAG_SHOW_UI
        )
    }
}
