/*
 * Builds one row of the playback control list: a title and a horizontal strip of buttons in
 * contentLayout. For the row type handled in init, it collects a single feedback label, inflates
 * one button per label through addButton, and then decorateButtons walks the strip to attach
 * labels, icons, backgrounds and click handlers. Each step picks one of two layouts by calling
 * TargetAppChecker.isTargetApp(): a ShadowRelativeLayout wrapping a PopVideoBoardButton, or a
 * CommonButton. Clicking the feedback button calls showHomeBackground on the owning
 * PlayControlView2.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.background.helper.createBackground
import com.alvabex.tv.cast.biz.background.helper.setMwBackground
import com.alvabex.tv.cast.biz.layers.playcontrol.PlayControlView2
import com.alvabex.tv.cast.biz.utils.ButtonPositionUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils
import com.alvabex.tv.cast.biz.view.CommonButton
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton
import com.alvabex.tv.cast.biz.view.ShadowRelativeLayout
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.plugin.common.app.AbsPluginApplication
import com.alvabex.tv.plugin.widget.FocusedTextView

/**
 * itemType decides what init builds; only the value 23 fills the row, and any other type leaves
 * the title and strip as the layout inflated them.
 */
class ButtonListViewHolder(
    itemView: View,
    private val context: Context,
    private val itemType: Int,
    val view: PlayControlView2
) :
    RecyclerView.ViewHolder(itemView) {
    private val titleView: FocusedTextView = itemView.findViewById(R.id.item_btn_list_title)
    private val contentLayout: LinearLayout = itemView.findViewById(R.id.item_btn_list_content)
    private val moreLabel = "更多"

    init {
        // item type of the "more" row
        if (itemType == 23) {
            titleView.text = moreLabel
            // The feedback string comes from the host application's resources when the cast plugin
            // is enabled and from the plugin application's otherwise; decorateButtons repeats the
            // same lookup, so its text comparison matches.
            val moreButtons = mutableListOf<String>()
            moreButtons.add(if (CastHostUtils.isCastPluginEnabled())
                getApplication().resources.getString(R.string.feed_back)
            else
                AbsPluginApplication.getInst().resources.getString(R.string.feed_back)
            )
            addButtons(moreButtons, itemType)
            // decorateButtons must come after addButtons, because it only decorates the children
            // already present in contentLayout.
            decorateButtons()
        }
    }

    private fun addButtons(btnList: List<String>, referFrom: Int) {
        // Nothing is added unless referFrom is 23, and an empty btnList also leaves the strip
        // unchanged.
        if (referFrom == 23) {
            for ((index, item) in btnList.withIndex()) {
                addButton(index, item, btnList.size)
            }
        }
    }

    /**
     * Inserts one button at index, sizes it to 130 by 42 dp with an 18 dp right margin, then sets
     * its focus edges by its position in the strip; itemCount only matters for the lone-button
     * case.
     */
    fun addButton(index: Int, itemText: String, itemCount: Int) {
        if (TargetAppChecker.isTargetApp()) {

            // Inflated with no parent, so any layout params on the XML root are dropped; the
            // LinearLayout params set below replace them.
            val btn = LayoutInflater.from(context)
                .inflate(R.layout.cast_layout_common_button_label_mw, null) as ShadowRelativeLayout
            contentLayout.addView(btn, index)
            val lp = LinearLayout.LayoutParams(
                CastHostUtils.dpToPx(130f),
                CastHostUtils.dpToPx(42f)
            )
            lp.rightMargin = CastHostUtils.dpToPx(18f)
            btn.layoutParams = lp

        } else {

            val btn =
                LayoutInflater.from(context).inflate(R.layout.cast_layout_ui_common_button, null)
                        as CommonButton
            btn.setDescString(itemText)
            btn.startGainFocusAnim()
            contentLayout.addView(btn, index)
            val lp = LinearLayout.LayoutParams(
                CastHostUtils.dpToPx(130f),
                CastHostUtils.dpToPx(42f)
            )
            lp.rightMargin = CastHostUtils.dpToPx(18f)
            btn.layoutParams = lp
        }
        // Focus edges depend on position: a lone button (itemCount 1, index 0), the first of
        // several, a middle one, or the last.
        if (itemCount == 1 && index == 0) {
            ButtonPositionUtils.setFocusEdges(
                contentLayout.getChildAt(index),
                false,
                true,
                true,
                true
            )
        } else if (index == 0) {
            ButtonPositionUtils.setFocusEdges(
                contentLayout.getChildAt(0),
                false,
                true,
                true,
                false
            )
        } else if (index > 0 && index + 1 < contentLayout.childCount) {
            // The middle case needs a child already sitting after index; when buttons are appended
            // in order, as addButtons does, childCount equals index + 1, so index 1 of three lands
            // in the last-button case below.
            ButtonPositionUtils.setFocusEdges(
                contentLayout.getChildAt(index),
                false,
                true,
                false,
                false
            )
        } else {
            ButtonPositionUtils.setFocusEdges(
                contentLayout.getChildAt(index),
                false,
                true,
                false,
                true
            )
        }
    }

    private fun decorateButtons() {
        for (i in 0 until contentLayout.childCount) {

            if (TargetAppChecker.isTargetApp()) {

                val btn = contentLayout.getChildAt(i) as? ShadowRelativeLayout
                // The safe cast and the childCount check skip children that are not the expected
                // container or are still empty, instead of throwing.
                if (btn != null && btn.childCount > 0) {
                    btn.setMwBackground(createBackground())
                    btn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            view.showHomeBackground()
                        }
                    })
                    // The first child carries the label: the container's focus changes are
                    // forwarded to it, its description is set to the feedback string, and its icon
                    // is hidden.
                    val titleView = btn.getChildAt(0) as? PopVideoBoardButton
                    if (titleView != null) {
                        btn.onFocusChangeListener = BoardButtonFocusListener(titleView)
                        titleView.setDesc(ResourceUtils.getString(R.string.feed_back))
                        titleView.setIconVisible(false)
                    }

                }

            } else {

                // This branch casts without a check, so any child that is not a CommonButton
                // throws ClassCastException.
                val btn = contentLayout.getChildAt(i) as CommonButton
                val titleView = btn.getTextView()
                val textPosition: CharSequence? = titleView?.text
                val feedback = if (CastHostUtils.isCastPluginEnabled())
                    getApplication().resources.getString(R.string.feed_back)
                else
                    AbsPluginApplication.getInst().resources.getString(R.string.feed_back)

                // Only a button whose current text equals the feedback string gets the icon and
                // the click handler; a null text never matches.
                if (textPosition == feedback) {
                    btn.setIconRes(R.drawable.icon_play_control_feedback)
                    btn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            view.showHomeBackground()
                        }
                    })
                }

            }
        }
    }

    /**
     * Passes the container's focus state on to the inner board button through setFocusChange.
     */
    private class BoardButtonFocusListener constructor(private val button: PopVideoBoardButton) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            button.setFocusChange(hasFocus)
        }
    }

    fun refresh() {}
}
