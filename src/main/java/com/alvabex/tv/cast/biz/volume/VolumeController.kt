/*
 * Wraps the system AudioManager to read and change the music stream volume, showing the system
 * volume UI on each change. obtain lazily creates one shared instance. The step methods read the
 * level through getVolume, then either set it one step away or fall back to a relative adjust.
 */
package com.alvabex.tv.cast.biz.volume

import android.content.Context
import android.media.AudioManager
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils

/**
 * 控制音量大小
 * */
class VolumeController private constructor(internal val audioManager: AudioManager) {

    fun increaseVolume() {
        CastPluginUtils.runSafely {
            // getVolume yields -1 when the read fails, so a negative value selects ADJUST_RAISE
            // instead of an absolute level.
            if (this.getVolume() >= 0) {
                this.setVolume(this.getVolume() + 1)
            } else {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                )
            }
        }
    }

    fun decreaseVolume() {
        CastPluginUtils.runSafely {
            // At level 0, or after a failed read, the system is asked to lower the volume instead
            // of it being set to -1. For example, 3 becomes 2, while 0 goes to ADJUST_LOWER.
            if (this.getVolume() >= 1) {
                this.setVolume(this.getVolume() - 1)
            } else {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                )
            }
        }
    }

    fun setVolume(progress: Int) {
        CastPluginUtils.runSafely { audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI) }
    }

    fun getVolume(): Int {
        // Stays -1 unless the read inside runSafely completes, and callers treat -1 as a failed
        // read.
        var volume = -1
        CastPluginUtils.runSafely { volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) }
        return volume
    }

    fun getMaxVolume(): Int {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    companion object {
        @Volatile
        private var instance: VolumeController? = null

        fun obtain(context: Context?): VolumeController? {
            // Double-checked locking: the volatile field lets later calls skip the lock. Null is
            // returned while no instance exists and the context is null or yields no AudioManager.
            if (instance == null && context != null) {
                synchronized(VolumeController::class.java) {
                    if (instance == null) {
                        val audioService = context.getSystemService(Context.AUDIO_SERVICE)
                        val audioManager = if (audioService is AudioManager) {
                            audioService
                        } else {
                            null
                        }
                        audioManager?.let {
                            instance = VolumeController(it)
                        }
                    }
                }
                return instance
            }

            return instance
        }
    }
}
