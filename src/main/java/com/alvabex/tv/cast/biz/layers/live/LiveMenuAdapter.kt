/*
 * Binds a list of CastQualityInfo entries into menu buttons for a RecyclerView, marking the entry
 * whose id equals selectedId as activated with its icon shown. Callers replace the data through
 * setItems, which redraws every row. Changing selectedId alone does not trigger a rebind.
 */
package com.alvabex.tv.cast.biz.layers.live

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.ott.common.bean.CastQualityInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.ButtonPositionUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy

class LiveMenuAdapter: RecyclerView.Adapter<LiveMenuViewHolder>() {
    var selectedId: String? = null
    /**
     * Read once when the adapter is built. If the settings proxy throws, the value comes from
     * CastFeatureFlags instead.
     */
    private val mwLayout = try {
        PlayerSettingsProxy.isCastLandVideoOpen4K30()
    } catch (throwable: Throwable) {
        CastFeatureFlags.isLandVideo4K30Enabled()
    }

    private val items = mutableListOf<CastQualityInfo>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveMenuViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(getLayoutRes(), parent, false)
        root.setNextFocusDownId(R.id.layout_live_menu_feedback)
        return LiveMenuViewHolder(root)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LiveMenuViewHolder, position: Int) {
        // Positions outside the current list are ignored and the row is left unbound.
        if (position < 0 || position >= items.size) {
            return
        }
        val isFirst = position == 0
        val isLast = position == items.size - 1
        ButtonPositionUtils.setPosition(holder.itemView, center = true, top = false, first = isFirst, last = isLast)
        // Selection matches by id, so a null selectedId matches only an item whose id is also
        // null.
        val isSelected = selectedId == items[position].id
        holder.itemView.isActivated = isSelected
        holder.button.apply {
            setIconVisible(isSelected)
            refreshBackground(false)
            setDesc(items[position].desc)
        }
    }

    /**
     * Clears activation and any key listener so a reused row starts without the previous item's
     * state.
     */
    override fun onViewRecycled(holder: LiveMenuViewHolder) {
        holder.itemView.isActivated = false
        holder.itemView.setOnKeyListener(null)
    }

    fun getItems(): List<CastQualityInfo> = items

    /**
     * An empty list is accepted and clears the menu.
     */
    fun setItems(data: List<CastQualityInfo>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    private fun getLayoutRes(): Int {
        if (TargetAppChecker.isTargetApp()) return R.layout.cast_layout_common_button_label_mw

        return R.layout.cast_layout_common_button_label
    }
}
