/*
 * Drives a horizontal resolution picker whose adapter activates, and shows a check icon on, the
 * item equal to the selected resolution. setRecyclerView must run first, because it initialises
 * the lateinit view and adapter that updateResolutions and the click listener use.
 * updateResolutions loads the options, records the target as selected and moves focus to it. A
 * click either records the new choice and reports the old and new resolution strings to the
 * ResolutionChangeListener, or, for high pixel counts when the player settings flag them, opens a
 * dialog whose confirm button launches a benchmark activity.
 */
package com.alvabex.tv.cast.biz.layers.menu.adapter

import android.content.ComponentName
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.bytedance.ott.common.bean.ResolutionInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.layers.playcontrol.adapter.CastCommonInfoDialog
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.LayoutManagerProxy
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.biz.view.ShadowRelativeLayout
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView

class ResolutionPanel {
    private lateinit var adapter: ResolutionAdapter
    private lateinit var resolutionRecyclerView: CommonRecyclerView
    private var listener: ResolutionChangeListener? = null
    /**
     * Index of the target in the last list given to updateResolutions, or 0 when the target was
     * not in it.
     */
    var selectedIndex: Int = 0
        private set

    class ResolutionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descText: TextView = itemView.findViewById(R.id.tv_resolution_desc)
        val cornerDescText: TextView = itemView.findViewById(R.id.tv_resolution_corner_desc)
        val iconMark: ImageView = itemView.findViewById(R.id.icon_mark)

        init {
            // Focus changes switch fake bold on the description, so the text weight changes
            // without swapping the typeface.
            itemView.background = CastHostUtils.instance.makeCastPlayControlLayoutNormalButtonSelector()
            if (itemView is ShadowRelativeLayout) {
                itemView.setForceInvalidateWhenNeedUnion(true)
            }
            itemView.setOnFocusChangeListener { _, hasFocus ->
                descText.paint.isFakeBoldText = hasFocus
                descText.invalidate()
            }
        }
    }


    class ResolutionAdapter : RecyclerView.Adapter<ResolutionViewHolder>() {
        private val resolutions = mutableListOf<ResolutionInfo>()
        /**
         * Items are compared with ==, which uses ResolutionInfo.equals; null leaves every item
         * unactivated.
         */
        private var selectedResolution: ResolutionInfo? = null

        override fun onBindViewHolder(holder: ResolutionViewHolder, position: Int) {
            bindItemView(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResolutionViewHolder =
                createItemViewHolder(parent, viewType)

        override fun onViewRecycled(holder: ResolutionViewHolder) {
            recycleItemView(holder)
        }

        /**
         * Returns the backing list itself rather than a copy, so it reflects later setResolutions
         * calls.
         */
        fun getResolutions(): MutableList<ResolutionInfo> = resolutions

        /**
         * Replaces the whole list and rebinds every item but leaves the selection alone;
         * updateResolutions sets it right afterwards.
         */
        fun setResolutions(value: List<ResolutionInfo>) {
            resolutions.clear()
            resolutions.addAll(value)
            notifyDataSetChanged()
        }

        /**
         * Stores the choice without notifying, so items that are already bound keep their
         * activated state until they are rebound.
         */
        fun setSelectedResolution(resolution: ResolutionInfo) {
            selectedResolution = resolution
        }

        fun getSelectedResolution(): ResolutionInfo? = selectedResolution

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): ResolutionViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.cast_layout_resolution_change_item, parent, false)
            return ResolutionViewHolder(view)
        }

        override fun getItemCount(): Int = resolutions.size


        fun bindItemView(holder: ResolutionViewHolder, index: Int) {
            // Out-of-range positions are ignored, so the view keeps whatever it last showed.
            if (index !in 0 until resolutions.size) return
            // Activation drives both the selector background and the check icon.
            holder.itemView.isActivated = (selectedResolution == resolutions[index])
            if (holder.itemView.isActivated) {
                UIUtils.setViewVisibility(holder.iconMark, View.VISIBLE)
            } else {
                UIUtils.setViewVisibility(holder.iconMark, View.GONE)
            }
            holder.descText.text = resolutions[index].showResolution
            UIUtils.setViewVisibility(holder.cornerDescText, View.GONE)
        }

        fun recycleItemView(holder: ResolutionViewHolder) {
            // Clears activation so a reused view carries no old selection before it is rebound.
            holder.itemView.isActivated = false
        }

    }

    inner class ResolutionItemClickListener : CommonRecyclerView.IOnItemListener.Stub() {
        override fun onItemClick(recyclerView: RecyclerView, view: View, i: Int) {
            // Clicks beyond the list are ignored.
            val info = adapter.getResolutions().getOrNull(i) ?: return
            // Any exception from the settings check counts as not blocked, so the normal path
            // runs. Example: with the flag set, a pixelCount of 8294400 opens the dialog and
            // 8294399 selects directly; a null pixelCount counts as 0 and is never blocked.
            if (try {
                        PlayerSettingsProxy.is4K30Black() && (info.pixelCount ?: 0L) >= 8294400
                    } catch (t: Throwable) {
                        false
                    }) {
                // The blocked option is not selected here; the dialog's confirm listener handles
                // the follow-up.
                val context = resolutionRecyclerView.getContext()
                val confirmDialog = CastCommonInfoDialog(context)
                confirmDialog.show()
                confirmDialog.setInfoText("经检测，你的设备不支持4K播放\n是否希望重新进行检测？")
                confirmDialog.setConfirmListener(ResolutionConfirmListener(info, view))
            } else {
                resolutionRecyclerView.resetStatus()
                view.isActivated = true
                // The previous resolution is read before the adapter is updated; with no earlier
                // selection it is reported as an empty string.
                val originResolution: String = adapter.getSelectedResolution()?.resolution ?: ""
                adapter.setSelectedResolution(info)
                listener?.onResolutionChanged(originResolution, info.resolution)
            }
        }

        inner class ResolutionConfirmListener(private val info: ResolutionInfo, private val view: View) : CastCommonInfoDialog.ConfirmListener {
            /**
             * Starts the benchmark screen with detect type 1 from the cast source, and hands the
             * chosen option's resolution to setSourceUrl.
             */
            override fun onConfirm() {
                //去测速
                CastPluginUtils.runSafely {
                    val intent = Intent().apply {
                        val context = resolutionRecyclerView.context
                        component = ComponentName(context.packageName, "com.alvabex.tv.plugin.benchmark.BenchmarkActivity")
                        putExtra("detect_type", 1)
                        putExtra("detect_from", "cast_test")
                    }
                    resolutionRecyclerView.context.startActivity(intent)
                    SinkVideoPlayerControllerProxy.setSourceUrl(info.resolution)

                }
                // The selection was not switched, so the current resolution is reported as both
                // old and new.
                val originResolution = adapter.getSelectedResolution()?.resolution ?: ""
                listener?.onResolutionChanged(originResolution, originResolution)
            }

            override fun onCancel() {

            }
        }
    }

    fun setRecyclerView(recyclerView: CommonRecyclerView?) {
        // A null view returns without initialising the lateinit fields that updateResolutions and
        // click handling rely on.
        recyclerView?: return
        resolutionRecyclerView = recyclerView
        with(resolutionRecyclerView) {
            isClickable = true
            // Orientation 0 is the horizontal value, and the layout is not reversed.
            val manager = LayoutManagerProxy(context, 0, false)
            manager.setFocusCenter2(true)
            setLayoutManager(manager.layoutManager)
            // Each call creates a fresh adapter, which drops any resolutions loaded before.
            this@ResolutionPanel.adapter = ResolutionAdapter()
            setAdapter(this@ResolutionPanel.adapter)
            setOnItemListener(ResolutionItemClickListener())
        }
    }

    fun updateResolutions(resolutionInfos: List<ResolutionInfo>, targetResolutionInfo: ResolutionInfo) {
        // An empty list returns early and keeps the previous options and selection.
        if (resolutionInfos.isEmpty()) return
        resolutionRecyclerView.resetStatus()
        adapter.setResolutions(resolutionInfos)
        adapter.setSelectedResolution(targetResolutionInfo)
        // Example: for options [a, b, c] and target c the index is 2. A target missing from the
        // list gives -1, which is corrected to 0 so focus lands on the first item, while the
        // adapter still holds the missing target, so no item is activated.
        selectedIndex = resolutionInfos.indexOf(targetResolutionInfo)
        if (selectedIndex == -1) {
            selectedIndex = 0
        }
        resolutionRecyclerView.setCurrentFocusPosition(selectedIndex)
    }

    fun setListener(listener: ResolutionChangeListener) {
        this.listener = listener
    }

    interface ResolutionChangeListener {
        fun onResolutionChanged(originResolution: String, currentResolution: String)
    }
}
