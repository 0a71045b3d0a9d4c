/*
 * Gives the player one progress and seek-key interface backed by either a cast-service progress
 * helper or a local VideoProgressHelper. bindProgressCallback picks the mode, creates at most one
 * helper per mode and wires the callback through CastVideoProgressCallbackImpl. Each later call
 * routes to the helper of the mode chosen at the latest bind. Before any bind, or after a bind
 * with a null context, no helper exists. Queries then return false or 0, and commands do nothing.
 */
package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.service.cast.ICastService
import com.alvabex.tv.plugin.service.cast.ICastVideoProgressHelper
import com.alvabex.tv.plugin.video.video.VideoProgressHelper
import com.jupiter.builddependencies.dependency.ServiceManager
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.entity.PlayEntity

class VideoProgressProxy {
    private var localProgressHelper: VideoProgressHelper? = null
    /**
     * Typed Any? and narrowed with toCastProgressHelper at each use.
     */
    private var castProgressHelper: Any? = null
    /**
     * Stays false until the first bind, so calls made before binding go to the local branch.
     */
    private var castMode: Boolean = false

    fun bindProgressCallback(context: VideoContext?, callback: PlayerControls) {
        // Unlike PlayerSettingsProxy, the plugin check is repeated on every bind.
        castMode = PluginVersionChecker.instance.isPluginVersionSupported
        if (castMode) {
            // Once a helper exists, later binds keep it and ignore the new context and callback.
            if (castProgressHelper == null && context != null) {
                val progressHelper = ServiceManager.getService(ICastService::class.java)!!.getVideoProgressHelper(context)
                progressHelper.setVideoProgressCallback(CastVideoProgressCallbackImpl(callback))
                castProgressHelper = progressHelper
            }
        } else {
            if (localProgressHelper == null && context != null) {
                val helper = VideoProgressHelper(context)
                helper.setVideoProgressCallback(CastVideoProgressCallbackImpl(callback))
                localProgressHelper = helper
            }
        }
    }

    /**
     * Acts only on the helper for the mode from the latest bind.
     */
    fun release() {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.unRegister()
        } else {
            localProgressHelper?.unRegister()
        }
    }

    fun isLongPress(): Boolean {
        return if (castMode) {
            // The == true comparison turns a missing helper into false.
            toCastProgressHelper(castProgressHelper)?.isLongPress() == true
        } else {
            localProgressHelper?.isLongPress() == true
        }
    }

    fun onKeyCodeClick(keyCode: Int) {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.handleKeyCodeClick(keyCode)
        } else {
            localProgressHelper?.handleKeyCodeClick(keyCode)
        }
    }

    fun onKeyCodeLongPress(keyCode: Int) {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.handleKeyCodeLongPress(keyCode)
        } else {
            localProgressHelper?.handleKeyCodeLongPress(keyCode)
        }
    }

    fun applyPlayProgress(progress: Int, needUpdateProgress: Boolean) {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.setPlayProgress(progress, needUpdateProgress)
        } else {
            localProgressHelper?.setPlayProgress(progress, needUpdateProgress)
        }
    }

    fun getMaxSeekPosition(): Int {
        return if (castMode) {
            // Returns 0 when no cast helper is bound.
            toCastProgressHelper(castProgressHelper)?.maxSeekPosition ?: 0
        } else {
            localProgressHelper?.maxSeekPosition ?: 0
        }
    }

    fun isLimitMaxSeek(): Boolean {
        return if (castMode) {
            toCastProgressHelper(castProgressHelper)?.limitMaxSeek == true
        } else {
            localProgressHelper?.limitMaxSeek == true
        }
    }

    fun resetKeyCode() {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.resetKeyCode()
        } else {
            localProgressHelper?.resetKeyCode()
        }
    }

    fun canUpdateProgress(): Boolean {
        return if (castMode) {
            toCastProgressHelper(castProgressHelper)?.canUpdateProgress() == true
        } else {
            localProgressHelper?.canUpdateProgress() == true
        }
    }

    fun setLimitMaxSeekPosition(limit: Boolean) {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.setLimitMaxSeekPosition(limit)
        } else {
            localProgressHelper?.setLimitMaxSeekPosition(limit)
        }
    }

    fun onKeyCodeUp(keyCode: Int) {
        if (castMode) {
            toCastProgressHelper(castProgressHelper)?.handleKeyCodeUp(keyCode)
        } else {
            localProgressHelper?.handleKeyCodeUp(keyCode)
        }
    }

    /**
     * In cast mode this needs a bound helper and gives 0 without one. In local mode it always
     * returns VideoProgressHelper's static result.
     */
    fun getRealDuration(playEntity: PlayEntity?): Int {
        return if (castMode) {
            toCastProgressHelper(castProgressHelper)?.getRealDuration(playEntity) ?: 0
        } else {
            // A static call, so it works even before bindProgressCallback.
            VideoProgressHelper.getRealDuration(playEntity)
        }
    }

    private fun toCastProgressHelper(helper: Any?): ICastVideoProgressHelper? {
        // Returns null when the stored object does not implement ICastVideoProgressHelper.
        return helper as? ICastVideoProgressHelper
    }
}
