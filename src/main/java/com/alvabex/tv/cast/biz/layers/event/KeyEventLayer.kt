/*
 * Has no view of its own and turns confirm key presses into a player command. It subscribes only
 * to event type 601, and handleVideoEvent passes the key code of each KeyCodeClickEvent to
 * handleKeyCode. For DPAD center or Enter while the video is playing, handleKeyCode runs command
 * 208 and then broadcasts a CommonLayerEvent of type 10004. Other keys, and any key while not
 * playing, are ignored.
 */
package com.alvabex.tv.cast.biz.layers.event

import android.content.Context
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.event.CommonLayerEvent
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.event.KeyCodeClickEvent
import com.ss.android.videoshop.layer.stub.BaseVideoLayer

/**
 * 接下按键层
 */
class KeyEventLayer : BaseVideoLayer() {
    // Key code click events only
    private val supportEvents = object : ArrayList<Int>() {
        init {
            add(601)
        }
    }

    override fun getZIndex(): Int {
        return CastVideoLayerType.LAYER_TYPE_EVENT.ordinal
    }

    override fun handleVideoEvent(event: IVideoLayerEvent): Boolean {
        // The type check alone does not make the cast safe, so both checks must hold before the
        // key code is read.
        if (event.type == 601 && event is KeyCodeClickEvent) {
            handleKeyCode(event.keyCode)
        }
        return super.handleVideoEvent(event)
    }

    private fun handleKeyCode(keyCode: Int) {
        when (keyCode) {
            // 确定按键键值：23，66
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER -> {
                val videoStateInquirer: VideoStateInquirer = videoStateInquirer
                // When the video is not playing, the key press has no effect.
                if (videoStateInquirer.isPlaying) {
                    execCommand(BaseLayerCommand(208))
                    notifyEvent(CommonLayerEvent(10004))
                }
            }
            else -> {}
        }
    }

    override fun getSupportEvents(): ArrayList<Int> {
        return supportEvents
    }

    override fun onCreateView(context: Context, inflater: LayoutInflater?): MutableList<Pair<View, RelativeLayout.LayoutParams>>? {
        // Returning null adds no view, so this layer only reacts to events.
        return null
    }
}
