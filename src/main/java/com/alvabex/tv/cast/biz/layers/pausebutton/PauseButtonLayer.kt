/*
 * Toggles a full-size pause button view from player events: code 10010 shows it, and codes 105,
 * 100, 115 and 10011 hide it. These are exactly the five codes the layer subscribes to. The view
 * is created in onCreateView and kept in pauseButton, and showing first calls initLayer so the
 * layer is set up before its visibility changes.
 */
package com.alvabex.tv.cast.biz.layers.pausebutton

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer

class PauseButtonLayer : BaseVideoLateInitLayer() {
    override fun getZIndex(): Int {
        return CastVideoLayerType.LAYER_TYPE_PAUSE_BUTTON.ordinal
    }

    companion object {
        private val supportEvents: ArrayList<Int> = arrayListOf(
                105,
                115,
                100,
                10010,
                10011)
    }

    private var pauseButton: View? = null
    override fun getSupportEvents(): ArrayList<Int> {
        return Companion.supportEvents
    }

    override fun handleVideoEvent(event: IVideoLayerEvent?): Boolean {
        when (event?.type) {
            10010 -> {
                showPauseButton()
            }
            105, 100,
            115, 10011 -> {
                hidePauseButton()
            }
        }
        // Every event, matched or not, is still passed to the base class, whose result is
        // returned.
        return super.handleVideoEvent(event)
    }

    override fun onCreateView(context: Context?): MutableMap<View, RelativeLayout.LayoutParams> {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Kept in a field so later show and hide calls toggle this same instance.
        pauseButton = PauseButtonView(context)
        return mutableMapOf(pauseButton!! to layoutParams)
    }

    private fun showPauseButton() {
        initLayer()
        UIUtils.setViewVisibility(pauseButton, View.VISIBLE)
    }

    private fun hidePauseButton() {
        UIUtils.setViewVisibility(pauseButton, View.GONE)
    }
}
