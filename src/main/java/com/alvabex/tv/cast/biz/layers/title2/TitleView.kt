/*
 * Builds the title overlay by inflating into itself one of two layouts, chosen by
 * TargetAppChecker. The title text is capped at 430dp wide and two lines and drawn fake-bold, and
 * the background strip is forced to 160dp tall. The view starts gone until setTitle fills the text
 * and shows it; hide only hides.
 */
package com.alvabex.tv.cast.biz.layers.title2

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.DimensionUtils
import com.alvabex.tv.plugin.widget.FocusedTextView

class TitleView(context: Context?) : RelativeLayout(context) {

    private lateinit var mTvVideoTitle: FocusedTextView
    private lateinit var mPlayControlBg: View

    init {
        initViews()
    }

    private fun initViews() {
        View.inflate(
            context,
             if(TargetAppChecker.isTargetApp()) R.layout.cast_layout_layer_video_title_mw else R.layout.cast_layout_layer_video_title, this)
        mTvVideoTitle = findViewById(R.id.title)
        mTvVideoTitle.maxWidth = CastHostUtils.dpToPx(430f)
        mTvVideoTitle.maxLines = 2
        mTvVideoTitle.paint.isFakeBoldText = true
        UIUtils.setViewVisibility(this, View.GONE)

        mPlayControlBg = findViewById(R.id.play_control_bg)
        // The height is written into the inflated params in place, before this view is laid out.
        mPlayControlBg.layoutParams.height = DimensionUtils.dpToPx(160).toInt()
    }



    fun setTitle(title: String) {
        mTvVideoTitle.text = title
        UIUtils.setViewVisibility(this, View.VISIBLE)
    }

    fun hide() {
        UIUtils.setViewVisibility(this, View.GONE)
    }


}
