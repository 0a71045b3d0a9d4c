/*
 * Supplies a RecyclerView with PopVideoBoardButton menu entries built from two parallel lists, one
 * of captions and one of tags. Creation sizes each button, and binding copies the caption and tag
 * onto it. For the two scale tags, binding also sets the activated state from fillScreenActive,
 * and recycling clears it so a reused view starts unselected.
 */
package com.alvabex.tv.cast.biz.layers.menu.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils

class MenuAdapter: RecyclerView.Adapter<MenuAdapter.MenuItemViewHolder>() {
    /**
     * Parallel to tags: entry i shows descriptions[i] and carries tags[i], so both lists must
     * change together at the same index.
     */
    private val descriptions = mutableListOf("问题反馈")
    private val tags = mutableListOf("feed_back")
    private var fillScreenActive = false
    private var showFillScreenOption = false

    init {
        if (showFillScreenOption) {
            descriptions.add(0, "强制全屏")
            tags.add(0, "fill_screen")
        }
    }


    inner class MenuItemViewHolder(private val contentView: View) : RecyclerView.ViewHolder(contentView)

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        bindItemView(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder = createItemViewHolder(parent, viewType)

    override fun onViewRecycled(holder: MenuItemViewHolder) {
        recycleItemView(holder)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val context = parent.context
        return MenuItemViewHolder(PopVideoBoardButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(CastHostUtils.dpToPx(150f), CastHostUtils.dpToPx(48f))
            isActivated = false
        })
    }

    override fun getItemCount(): Int = descriptions.size

    fun bindItemView(holder: MenuItemViewHolder, position: Int) {
        // Views that are not PopVideoBoardButton are left unbound.
        val button = holder.itemView as? PopVideoBoardButton ?: return
        button.setDesc(descriptions[position])
        button.tag = tags[position]
        // The two scale tags are always activated opposite to each other; any other tag keeps the
        // state left by creation or recycling.
        when (tags[position]) {
            "origin_scale" -> button.isActivated = !fillScreenActive
            "fill_screen" -> button.isActivated = fillScreenActive
        }

        (button.layoutParams as? LinearLayout.LayoutParams)?.apply {
            this.rightMargin = CastHostUtils.dpToPx(12f)
        }
    }

    fun recycleItemView(holder: MenuItemViewHolder) {
        super.onViewRecycled(holder)
        holder.itemView.isActivated = false
    }
}
