/*
 * Declares a video layer that fills its parent with a single empty TextView, stacked at the
 * danmaku position of CastVideoLayerType and subscribed to five event codes. It overrides no event
 * handler, so those events reach only the base class behaviour.
 */
package com.alvabex.tv.cast.biz.layers.danmaku

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer

class DanmakuLayer : BaseVideoLateInitLayer() {
    override fun getZIndex(): Int {
        // Stacking order is the enum ordinal, so reordering CastVideoLayerType moves this layer.
        return CastVideoLayerType.LAYER_TYPE_DANMAKU.ordinal
    }

    companion object {
        private val supportEvents: ArrayList<Int> = arrayListOf(
                106,
                105,
                113,
                10017,
                10016)
    }

    override fun getSupportEvents(): ArrayList<Int> {
        return Companion.supportEvents
    }

    override fun onCreateView(context: Context): MutableMap<View, RelativeLayout.LayoutParams> {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        return mutableMapOf(TextView(context) to layoutParams)
    }

    override fun isShowing(): Boolean {
        return super.isShowing()
    }
}
