/*
 * Shows the playing video's title for three seconds when playback pauses and hides it on resume.
 * Event 112 sets paused and tries to show the title, 115 clears paused and hides it, 10014 retries
 * showing, and 10015 hides without touching paused. showTitle gives up unless paused is set, the
 * menu and play control layers are both hidden, and the video id differs from the one last shown.
 * Otherwise it fills the view and posts message 1000, which handleMsg turns into hideTitle.
 */
package com.alvabex.tv.cast.biz.layers.title2

import android.content.Context
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer

class TitleLayer : BaseVideoLateInitLayer() {
    override fun getZIndex(): Int {
        return CastVideoLayerType.LAYER_VIDEO_TITLE.ordinal
    }

    companion object {
        private val supportEvents: ArrayList<Int> = arrayListOf(
            115,
            112,
            10014,
            10015)
    }

    private var titleView: TitleView? = null
    private var paused = false
    /**
     * Holds the video id of the last shown title, not the title text. After showing the title for
     * id A, a second pause on A is skipped, while a pause on id B shows the title again.
     */
    private var lastTitle:String = ""

    override fun getSupportEvents(): ArrayList<Int> {
        return Companion.supportEvents
    }

    override fun onCreateView(context: Context?): Map<View, RelativeLayout.LayoutParams> {
        if (titleView == null) {
            titleView = TitleView(context)
        }
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        return mutableMapOf(titleView!! to layoutParams)
    }

    override fun handleVideoEvent(event: IVideoLayerEvent?): Boolean {
        when (event?.type) {
            115 -> {
                paused = false
                hideTitle()
            }
            112 -> {
                paused = true
                showTitle()
            }
            10015 -> {
                hideTitle()
            }
            10014 -> {
                showTitle()
            }
        }
        return super.handleVideoEvent(event)
    }
    private fun showTitle(){
        if (!paused) {
            return
        }
        if (playEntity == null) {
            if (videoStateInquirer != null && videoStateInquirer.isPaused()) {
                return
            }
        } else {
            if (playEntity?.getBundle()?.getBoolean("isPaused") == true) {
                return
            }
        }
        // check shown
        if (isLayerShowing(CastVideoLayerType.LAYER_TYPE_MENU.ordinal)
            || isLayerShowing(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL.ordinal)) {
            return
        }

        // skip if the title for this video was already shown
        val videoId = SinkVideoPlayerControllerProxy.getPlayInfo()?.videoId ?: ""
        if (lastTitle.isNotEmpty() && lastTitle == videoId) {
            return
        }
        // Recorded before the title is checked, so a video with an empty title is still marked as
        // shown.
        lastTitle = videoId


        // layer
        initLayer()

        // text
        var title =
            SinkVideoPlayerControllerProxy.getPlayInfo()?.title
        if (title.isNullOrEmpty()) {
            return
        }
        titleView?.setTitle(title)

        // dismiss
        handler?.removeMessages(1000)
        val msg = Message.obtain()
        msg.what = 1000
        handler?.sendMessageDelayed(msg, 3000L)
    }

    override fun handleMsg(msg: Message?) {
        super.handleMsg(msg)
        when (msg?.what) {
            1000 -> {
                hideTitle()
            }
        }
    }

    private fun hideTitle() {
        titleView?.hide()
    }

}
