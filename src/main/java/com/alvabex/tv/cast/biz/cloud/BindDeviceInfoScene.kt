/*
 * Shows the bound phones as a vertical column: a title with the count and a RecyclerView with one
 * row per CloudDevice, each row holding a number, a name and an unbind button. A click reports
 * itself, then asks CastSinkFacade.connectDevice to unbind and reports the result on the main
 * thread. On success it removes the phone from the shared list, renumbers the rows after it,
 * refreshes the title, and then either moves focus to the row now in that place or pops the scene
 * when no rows remain. The views are held only between onCreateView and onDestroyView.
 */
package com.alvabex.tv.cast.biz.cloud

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.utils.runOnMain
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.sink.CastSinkFacade
import com.alvabex.tv.plugin.scene.TvBaseScene
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice

/**
 * The phones bound to this TV, opened from CloudBindScene's "has bound devices" entry. Each row
 * can unbind its phone through the cloud sink. devices is CloudBindScene's own list, so an unbound
 * phone is gone there too; when the last one goes, this scene closes and CloudBindScene hides its
 * entry on resume.
 */
class BindDeviceInfoScene(
    private val devices: MutableList<CloudDevice>,
    private val maxBindNum: Int
) : TvBaseScene() {

    private var titleView: TextView? = null
    private var listView: RecyclerView? = null
    /**
     * Made with the scene rather than with the view, and it reads devices directly, so a recreated
     * view reuses it.
     */
    private val adapter = DeviceAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val context = container.context
        val padding = CastHostUtils.dpToPx(48F)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            background = context.resources.getDrawable(R.drawable.home_background_plugin)
        }
        titleView = TextView(context).apply {
            setTextColor(context.resources.getColor(R.color.white_90))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 28F)
        }
        root.addView(titleView)
        listView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BindDeviceInfoScene.adapter
        }
        root.addView(listView, LinearLayout.LayoutParams(CastHostUtils.dpToPx(720F), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = CastHostUtils.dpToPx(32F)
        })
        // Filled here because titleView exists only from this point; later changes come through
        // unbind.
        updateTitle()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        CastEventReporter.reportCloudUnbindShow(devices.size)
        // The first row's unbind button takes the focus once the rows are laid out.
        listView?.post { listView?.getChildAt(0)?.findViewById<View>(R.id.un_bind)?.requestFocus() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a result arriving after the view is gone finds null in updateTitle and
        // in the focus posts and does nothing.
        titleView = null
        listView = null
    }

    private fun updateTitle() {
        // The count against the limit, e.g. 2 phones with a limit of 3 read (2/3).
        titleView?.text = "已绑定的手机（${devices.size}/$maxBindNum）"
    }

    /**
     * tvOrder is the 1-based row of the phone. The result arrives as a status code: 0 is success,
     * anything else is the failure code.
     */
    private fun unbind(device: CloudDevice) {
        // Both values are taken at the click, so the result report carries the count and row as
        // they were before any removal: the second of 3 phones reports 3 and 2.
        val bindNum = devices.size
        val tvOrder = devices.indexOf(device) + 1
        val mobileName = device.getDeviceName()
        CastEventReporter.reportCloudUnbindClick(bindNum, mobileName, tvOrder)
        CastSinkFacade.connectDevice(device, object : VolumeListener {
            override fun onVolumeChange(code: Int) {
                runOnMain {
                    val success = code == 0
                    CastEventReporter.reportCloudUnbindResult(
                        success, if (success) "" else "code: $code", bindNum, mobileName, tvOrder
                    )
                    if (!success) {
                        ToastUtils.showCenterToast(activity, "解除绑定失败，请稍后重试")
                        return@runOnMain
                    }
                    // Looked up again because the list may have changed while the request ran; at
                    // -1 the phone is already gone and nothing is removed.
                    val index = devices.indexOf(device)
                    if (index >= 0) {
                        devices.removeAt(index)
                        adapter.notifyItemRemoved(index)
                        // The rows after the removed one move up and show new numbers, so they are
                        // rebound: removing index 1 of 4 leaves 3 and rebinds indices 1 to 2.
                        adapter.notifyItemRangeChanged(index, devices.size - index)
                    }
                    updateTitle()
                    if (devices.isEmpty()) {
                        navigationScene?.pop()
                    } else {
                        listView?.post {
                            // Focus goes to the row that took the removed one's place, or to the
                            // new last row when the last was removed: removing index 2 of 3 leaves
                            // 2 rows and picks child 1.
                            listView?.getChildAt(minOf(index, devices.size - 1))
                                ?.findViewById<View>(R.id.un_bind)?.requestFocus()
                        }
                    }
                }
            }
        })
    }

    private inner class DeviceAdapter : RecyclerView.Adapter<DeviceViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
            DeviceViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cast_layout_bind_device_item, parent, false)
            )

        override fun getItemCount(): Int = devices.size

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val device = devices[position]
            // Shown 1-based, the same count that unbind reports as tvOrder.
            holder.deviceIndexView?.text = "${position + 1}"
            holder.deviceNameView?.text = device.getDeviceName()
            // The listener holds the device rather than the position, so after rows shift a click
            // still unbinds the phone shown on that row.
            holder.unBindView?.setOnClickListener { unbind(device) }
        }
    }
}
