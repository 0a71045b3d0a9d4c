/*
 * Feeds a header/footer recycler with one row per TabItem, and each item's tabIndex serves as its
 * view type. View type 15 inflates a video-list row, and every other type inflates a button row.
 * Both row kinds get the same PlayControlView2. Binding picks the row's work by holder class:
 * video rows rebuild their content, and button rows refresh.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.layers.playcontrol.PlayControlView2
import com.alvabex.tv.plugin.widget.recyclerview.AbsHeaderFooterAdapter

internal class PlayControlAdapter(
        context: Context,
        private val playControlView: PlayControlView2
        ) : AbsHeaderFooterAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * Kept as the adapter's own list, so setItems copies the caller's data instead of keeping a
     * reference to it.
     */
    private var items: MutableList<TabItem> = mutableListOf()

    /**
     * Replaces all rows and redraws the whole list, so even a one-item change rebinds every row.
     */
    fun setItems(data: List<TabItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateGeneralViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes from getGeneralItemType, so a TabItem whose tabIndex is 15 gets a
        // VideoListViewHolder, and any other value, 23 included, gets a ButtonListViewHolder.
        return when (viewType) {
            15 -> {
                LayoutInflater.from(context).inflate(R.layout.cast_layout_video_list_item, group, false)
                        .let { VideoListViewHolder(it, context, viewType, playControlView) }
            }
            23 -> {
                LayoutInflater.from(context).inflate(R.layout.cast_layout_btn_list_item,
                        group,
                        false)
                        .let { ButtonListViewHolder(it, context, viewType, playControlView) }
            }
            else -> {
                LayoutInflater.from(context).inflate(R.layout.cast_layout_btn_list_item,
                        group,
                        false)
                        .let { ButtonListViewHolder(it, context, viewType, playControlView) }
            }
        }
    }

    override fun onBindGeneralViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Holders of any other class are left untouched.
        when (holder) {
            is VideoListViewHolder -> {
                holder.bindData()
            }
            is ButtonListViewHolder -> {
                holder.refresh()
            }
            else -> {}
        }
    }

    override fun getGeneralItemCount(): Int {
        return items.size
    }

    override fun getGeneralItemType(position: Int): Int {
        return items[position].tabIndex
    }

    /**
     * Each row takes exactly one span, whatever its type.
     */
    override fun getGeneralSpanSize(position: Int): Int {
        return 1
    }

}
