package com.alvabex.tv.cast.biz.volume

import android.media.AudioManager

internal class MuteVolumeAction(val controller: VolumeController) : () -> Unit {
    /**
     * ADJUST_MUTE silences the music stream. FLAG_SHOW_UI also brings up the system volume panel.
     */
    override fun invoke() {
        controller.audioManager.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_MUTE,
            AudioManager.FLAG_SHOW_UI
        )
    }
}
