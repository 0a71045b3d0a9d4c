/*
 * Builds a menu row with a title and a nested CommonRecyclerView. The position argument is the
 * view type chosen by PlayControlAdapter. For 15, the row creates a ResolutionSelector on the
 * nested list and attaches a listener to it, and each bindData call reloads resolutions from
 * SinkVideoPlayerControllerProxy. A chosen resolution hides the control view. A different
 * resolution then switches the source. The same resolution sends layer command 207, but only while
 * the video context is paused and a layer exists.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bytedance.ott.common.bean.ResolutionInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.layers.playcontrol.PlayControlView2
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.plugin.widget.FocusedTextView
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.context.VideoContext

class VideoListViewHolder(
    itemView: View,
    val context: Context,
    private val position: Int,
    val playControlView: PlayControlView2
): RecyclerView.ViewHolder(itemView) {

    private val titleView = itemView.findViewById<FocusedTextView>(R.id.item_video_list_title)
    private val contentView = itemView.findViewById<CommonRecyclerView>(R.id.item_video_list_content)
    private var currentResolution = ""
    /**
     * Read once at construction. A null value makes the listener skip the layer command.
     */
    private val videoLayer = playControlView.getVideoLayer()
    private var resolutionSelector: ResolutionSelector? = null

    init {
        contentView.setFocusOut(false, true, false, true)
        contentView.setNeedHelpFocus(false)
        contentView.setResolveRightFocus(true)
        contentView.setRememberCurrentFocus(false)
        contentView.setShakeWhenReachBorder(true)
        contentView.setHasFixedSize(true)
        contentView.setItemViewCacheSize(5)

        currentResolution = playControlView.getMenuTitle(position)
        titleView.text = currentResolution

        // Other view types keep a null selector, so every ?. call on it does nothing.
        if (position == 15) {
            resolutionSelector = ResolutionSelector()
            resolutionSelector?.bindResolutionView(contentView)
        }

        // Runs after the selector exists, because a listener set on a null selector would be
        // dropped.
        bindPosition(position)
    }

    /**
     * Called on each bind, so the height, title and resolution list are refreshed from current
     * state every time.
     */
    fun bindData() {
        updateContentHeight()
        titleView.text = playControlView.getMenuTitle(position)

        if (position == 15) {

            loadResolutions()
        }
    }

    fun loadResolutions() {
        val playerControllerProxy = SinkVideoPlayerControllerProxy
        // If the play info or its list is null, a single default ResolutionInfo is used, which
        // keeps showResolutions from returning early.
        val resolutionInfos = playerControllerProxy.getPlayInfo()?.resolutionInfoList ?: mutableListOf(ResolutionInfo())
        // Matches the player's targetResolution, or the fallback literal when there is none. With
        // no match, a new ResolutionInfo is used, and unless it equals an item, the selector
        // focuses index 0.
        val targetResolutionInfo = resolutionInfos.firstOrNull {
            it.resolution == (playerControllerProxy.getPlayInfo()?.targetResolution ?: "默认")
        } ?: ResolutionInfo()
        resolutionSelector?.showResolutions(resolutionInfos.toMutableList(), targetResolutionInfo)
    }

    fun updateContentHeight() {
        // The height is 48 dp for view type 15 and 148 dp otherwise, converted to pixels.
        val contentHeight =
                if (position == 15) CastHostUtils.dpToPx(48.0f)
                else CastHostUtils.dpToPx(148.0f)
        val contentParams = contentView.layoutParams
        contentParams.height = contentHeight
        // Reassigning the params makes the view lay itself out again with the new height.
        contentView.layoutParams = contentParams
    }

    fun bindPosition(position: Int) {
        when (position) {
            15 -> attachResolutionListener()
        }
    }

    private fun attachResolutionListener() {
        resolutionSelector?.setListener(object: ResolutionSelector.OnResolutionChangeListener {
            override fun onResolutionChanged(oldResolution: String, newResolution: String) {
                // The menu hides in both branches, before the player is acted on.
                playControlView.hide()
                // Equal strings come from re-clicking the current item or from the 4K dialog's
                // confirm.
                if (oldResolution != newResolution) {
                    ResolutionToastHelper.markResolutionChanged()
                    SinkVideoPlayerControllerProxy.setSource(newResolution)
                } else {
                    VideoContext.getVideoContext(context)?.takeIf {
                        it.isPaused
                    }?.also { videoContext ->
                        val layer = videoLayer ?: return@also
                        val cmd = BaseLayerCommand(207)
                        layer.execCommand(cmd)
                    }
                }
            }
        })
    }


}
