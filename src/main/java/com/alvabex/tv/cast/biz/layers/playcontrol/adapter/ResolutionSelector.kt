/*
 * Turns a horizontal CommonRecyclerView into a resolution picker. bindResolutionView has to run
 * first because it sets up the lateinit view and adapter that every later call uses.
 * showResolutions loads the options, marks the target as selected and moves focus to it. A click
 * normally makes the item selected and reports the old and new resolution strings to the listener.
 * When the 4K check trips, a dialog is shown instead, and confirming it starts another activity
 * and reports the unchanged resolution as both old and new.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol.adapter

import android.content.ComponentName
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.ott.common.bean.ResolutionInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.background.helper.createBackground
import com.alvabex.tv.cast.biz.background.helper.setMwBackground
import com.alvabex.tv.cast.biz.utils.TargetAppChecker.isTargetApp
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton
import com.alvabex.tv.cast.bizpluginproxy.LayoutManagerProxy
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.biz.utils.runSafely
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView

class ResolutionSelector {

    private lateinit var resolutionView: CommonRecyclerView
    private lateinit var adapter: ResolutionAdapter
    private var listener: OnResolutionChangeListener? = null

    /**
     * Holds the target's index in the list, or 0 when the target is not found, so focus then falls
     * on the first item.
     */
    private var selectedIndex = 0

    /**
     * A null argument returns before anything is set up, and the lateinit fields then stay
     * uninitialised for any later call.
     */
    fun bindResolutionView(recyclerView: CommonRecyclerView?) {
        recyclerView ?: return
        this.resolutionView = recyclerView
        resolutionView.isClickable = true
        val layoutManagerProxy = LayoutManagerProxy(resolutionView.context, LinearLayoutManager.HORIZONTAL, false)
        layoutManagerProxy.setFocusCenter2(true)
        resolutionView.layoutManager = layoutManagerProxy.layoutManager

        adapter = ResolutionAdapter()
        resolutionView.adapter = adapter
        resolutionView.setOnItemListener(ResolutionItemClickListener())
    }

    /**
     * An empty list returns early, so the rows and selection from the previous call stay on
     * screen.
     */
    fun showResolutions(resolutionInfos: MutableList<ResolutionInfo>, targetResolutionInfo: ResolutionInfo) {
        if (resolutionInfos.isEmpty()) {
            return
        }
        resolutionView.resetStatus()
        // The adapter's setter copies the entries into its own list and redraws.
        adapter.items = resolutionInfos
        adapter.selected = targetResolutionInfo
        // indexOf compares by equality, so with items [A, B, C] and target B the index is 1; a
        // target equal to none of them gives -1, which becomes 0.
        selectedIndex = resolutionInfos.indexOf(targetResolutionInfo)
        if (selectedIndex == -1) {
            selectedIndex = 0
        }
        resolutionView.setCurrentFocusPosition(selectedIndex)
    }


    fun setListener(listener: OnResolutionChangeListener) {
        this.listener = listener
    }

    interface OnResolutionChangeListener {
        fun onResolutionChanged(oldResolution: String, newResolution: String)
    }

    inner class DetectConfirmListener(private val resolutionInfo: ResolutionInfo,
                                      private val itemView: View): CastCommonInfoDialog.ConfirmListener {

        /**
         * Before returning, the activity is launched by component name in this app's package with
         * two extras, and the source URL is set to the picked resolution.
         */
        override fun onConfirm() {
            runSafely {
                val data = Intent()
                data.component = ComponentName(resolutionView.context.packageName, "com.alvabex.tv.plugin.benchmark.BenchmarkActivity")
                data.putExtra("detect_type", 1)
                data.putExtra("detect_from", "cast_test")
                resolutionView.context.startActivity(data)
                SinkVideoPlayerControllerProxy.setSourceUrl(resolutionInfo.resolution)
            }
            // Both arguments are the current selection, so a listener that compares them sees no
            // change.
            val currentResolution = adapter.selected?.resolution ?: ""
            listener?.onResolutionChanged(currentResolution, currentResolution)
        }

        override fun onCancel() {
        }
    }


    inner class ResolutionItemClickListener: CommonRecyclerView.IOnItemListener.Stub() {

        override fun onItemClick(recyclerView: RecyclerView, itemView: View, index: Int) {
            // An index outside the list is ignored.
            val selectedItem = adapter.items.getOrNull(index) ?: return
            // This is true only when is4K30Black() is true and the item has a pixelCount of at
            // least 3840 × 2160 = 8,294,400. For example, 1920 × 1080 = 2,073,600 goes through,
            // and a null count never blocks. Any throwable counts as no limit.
            val pixelCount4KLimit = try {
                PlayerSettingsProxy.is4K30Black() &&
                        (if (selectedItem.pixelCount != null) selectedItem.pixelCount!! >= 3840 * 2160 else false)
            } catch (e: Throwable) {
                false
            }

            if (pixelCount4KLimit) {
                // The selection is left unchanged on this path, and the confirm listener works
                // with the blocked item.
                CastCommonInfoDialog(resolutionView.context).apply {
                    show()
                    setInfoText("经检测，你的设备不支持4K播放\n是否希望重新进行检测？")
                    setConfirmListener(DetectConfirmListener(selectedItem, itemView))
                }
                return
            } else {
                // Other rows are cleared and the clicked view is activated directly, because
                // changing selected alone does not rebind rows. The old resolution, or an empty
                // string when nothing was selected, is read before selected is overwritten.
                resolutionView.resetStatus()
                itemView.isActivated = true
                val currentResolution = adapter.selected?.resolution ?: ""
                adapter.selected = selectedItem
                listener?.onResolutionChanged(currentResolution, selectedItem.resolution)
            }
        }

    }

    private class ResolutionAdapter: RecyclerView.Adapter<ResolutionViewHolder>() {
        /**
         * The setter copies into the existing list instead of replacing the reference, then
         * rebinds everything.
         */
        var items: MutableList<ResolutionInfo> = mutableListOf()
            set(value) {
                field.clear()
                field.addAll(value)
                notifyDataSetChanged()
            }
        var selected: ResolutionInfo? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResolutionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutId, parent, false)
            return ResolutionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ResolutionViewHolder, position: Int) {
            if (position >= 0 && position < items.size) {
                // A row is activated when its item equals selected, and its icon is shown only
                // then.
                holder.itemView.isActivated = selected == items[position]
                holder.button.setIconVisible(holder.itemView.isActivated)
                holder.button.refreshBackground(false)
                holder.button.setDesc(items[position].showResolution)
            }
        }

        override fun onViewRecycled(holder: ResolutionViewHolder) {
            // Clears activation so a reused view does not show a stale selection.
            holder.itemView.isActivated = false
        }

        /**
         * isTargetApp() is checked each time a row is created, and it picks between two layouts.
         */
        private val layoutId: Int get() = if (isTargetApp()) R.layout.cast_layout_common_button_label_mw else R.layout.cast_layout_common_button_label
    }

    class ResolutionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val button: PopVideoBoardButton = itemView.findViewById(R.id.ui_button_desc)

        init {
            // The extra background is applied only when isTargetApp() is true. Focus changes on
            // the row are always forwarded to the button.
            if (isTargetApp()) {
                itemView.setMwBackground(createBackground())
            }
            itemView.setOnFocusChangeListener { itemView, hasFocus ->
                button.setFocusChange(hasFocus)
            }
        }

    }

}
