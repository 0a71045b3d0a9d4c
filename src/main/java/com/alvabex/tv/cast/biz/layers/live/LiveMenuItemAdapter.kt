/*
 * Adapter for a menu of ResolutionInfo choices, built like LiveMenuAdapter but matched against the
 * selected object rather than an id, and labelled with showResolution. Rows are redrawn only by
 * setItems, so the caller must notify the adapter separately after assigning selectedItem.
 */
package com.alvabex.tv.cast.biz.layers.live

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.ott.common.bean.ResolutionInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.ButtonPositionUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker

class LiveMenuItemAdapter: RecyclerView.Adapter<LiveMenuViewHolder>() {
    var selectedItem: ResolutionInfo? = null

    private val items: MutableList<ResolutionInfo> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMenuViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(getLayoutRes(), parent, false)
        root.setNextFocusDownId(R.id.layout_live_menu_feedback)
        return LiveMenuViewHolder(root)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LiveMenuViewHolder, position: Int) {
        if (position < 0 || position >= items.size) {
            return
        }
        val isFirst = position == 0
        val isLast = position == items.size - 1
        ButtonPositionUtils.setPosition(holder.itemView, center = true, top = false, first = isFirst, last = isLast)
        // Uses ResolutionInfo equality, so selection holds across a new list only if that type
        // compares by its fields; otherwise the same instance must be in the list.
        val isSelected = selectedItem == items[position]
        holder.itemView.isActivated = isSelected
        holder.button.apply {
            setIconVisible(isSelected)
            refreshBackground(false)
            setDesc(items[position].showResolution)
        }
    }

    /**
     * Resets the state set in onBindViewHolder before the row is reused.
     */
    override fun onViewRecycled(holder: LiveMenuViewHolder) {
        holder.itemView.isActivated = false
        holder.itemView.setOnKeyListener(null)
    }

    /**
     * Returns the backing mutable list itself, so edits made through it skip notifyDataSetChanged.
     */
    fun getItems() = items

    fun setItems(list: List<ResolutionInfo>?){
        // An empty or missing list keeps the current items
        if(list.isNullOrEmpty()) {
            return
        }
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    private fun getLayoutRes(): Int {
        if (TargetAppChecker.isTargetApp()) return R.layout.cast_layout_common_button_label_mw

        return R.layout.cast_layout_common_button_label
    }
}
