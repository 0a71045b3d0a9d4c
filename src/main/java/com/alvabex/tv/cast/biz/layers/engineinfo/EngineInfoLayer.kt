/*
 * Shows a red overlay text block with the player engine's info plus cast details such as the cast
 * URL, play URL, resolution and extra parameters. Event type 201 queues a refresh five seconds
 * later through the layer handler, and handleMsg carries out that refresh by reading engineInfo
 * from videoStateInquirer. Event type 112 refreshes at once, while 101 and 102 clear the text and
 * cancel any queued refresh. onCreateView must run before any event arrives, because the handlers
 * write to textView, a lateinit field set only there.
 */
package com.alvabex.tv.cast.biz.layers.engineinfo

import android.content.Context
import android.graphics.Color
import android.os.Message
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.eventInfo
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.alvabex.tv.cast.biz.utils.getCastExtra
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.layer.stub.BaseVideoLayer

class EngineInfoLayer : BaseVideoLayer() {

    private companion object {
        // Message id of the delayed engine info refresh
        const val MSG_TASK_INTERVAL = 10001
    }

    private lateinit var rootView: FrameLayout
    private lateinit var textView: TextView
    /**
     * Event types this layer subscribes to; 300 is subscribed but has no branch in
     * handleVideoEvent, so it reaches the else case.
     */
    private val supportEvents = arrayListOf(112, 102, 101, 300, 201)

    override fun onCreateView(
        context: Context?,
        inflater: LayoutInflater?
    ): MutableList<Pair<View, RelativeLayout.LayoutParams>> {
        // With no context no views can be built, so the base class layout is returned instead.
        if (context == null) {
            return super.onCreateView(context, inflater)
        }
        // rootView is kept across calls, but a new TextView is added to it on every call.
        if (!::rootView.isInitialized) {
            rootView = FrameLayout(context)
        }
        textView = TextView(context)
        rootView.addView(textView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The panel is 400 dp wide, converted to pixels, and fills the parent's height; at density
        // 2.0 that is 800 px.
        return mutableListOf(Pair(rootView as View, RelativeLayout.LayoutParams(
            UIUtils.dip2Px(context, 400f).toInt(), RelativeLayout.LayoutParams.MATCH_PARENT)))
    }

    override fun getZIndex(): Int {
        return CastVideoLayerType.LAYER_TYPE_ENGINE_INFO.ordinal
    }

    private fun updateEngineInfo(info: String?) {
        // Starts from the engine's info string, or empty when it is null, then appends one
        // tab-indented key=value line per field.
        val stringBuilder = StringBuilder(info ?: "")
        stringBuilder.append("\n\t感知首帧=").append(0)
        stringBuilder.append("\n\t是否加密HLS流=").append(if (isHlsEncrypted()) "是" else "否")
        stringBuilder.append("\n\t是否DRM视频=").append(if (isDrmVideo()) "是" else "否")
        stringBuilder.append("\n\t是否开启engine复用=").append(if (!CastFeatureFlags.isVideoEngineReuse) "否" else "是")
        stringBuilder.append("\n\t是否VideoModel=").append("否")
        // getPlayInfo() is looked up again for each field; a null castUrl is appended as the text
        // "null", while the later fields fall back to an empty string.
        stringBuilder.append("\n\t投屏协议=").append(SinkVideoPlayerControllerProxy.getPlayInfo()?.eventInfo?.castUrl)
        stringBuilder.append("\n\t透传业务参数=").append(getCastExtra()?.toString() ?: "")
        stringBuilder.append("\n\turl=").append(SinkVideoPlayerControllerProxy.getPlayInfo()?.findResolutionInfo()?.url ?: "")
        stringBuilder.append("\n\t清晰度=").append(SinkVideoPlayerControllerProxy.getPlayInfo()?.findResolutionInfo()?.showResolution ?: "")
        stringBuilder.append("\n\t投屏插件=").append("cast")
        // Colour and size are set again on every refresh.
        textView.text = stringBuilder
        textView.setTextColor(Color.RED)
        textView.textSize = 10f
    }

    override fun getSupportEvents(): ArrayList<Int> {
        return supportEvents
    }

    override fun handleMsg(msg: Message?) {
        super.handleMsg(msg)
        // Only the delayed refresh message is acted on here; every message still reaches the base
        // class first.
        if (msg?.what == MSG_TASK_INTERVAL) {
            val videoStateInquirer: VideoStateInquirer = videoStateInquirer
            updateEngineInfo(videoStateInquirer.engineInfo)
        }
    }

    override fun handleVideoEvent(event: IVideoLayerEvent?): Boolean {
        when (event?.type) {
            // Removing any pending message first keeps at most one refresh queued, so repeated 201
            // events push the refresh back instead of stacking.
            201 -> {
                // Refresh the engine info after 5 s
                handler.removeMessages(MSG_TASK_INTERVAL)
                handler.sendEmptyMessageDelayed(MSG_TASK_INTERVAL, 5 * 1000L)
            }
            112 -> {
                val videoStateInquirer: VideoStateInquirer = videoStateInquirer
                updateEngineInfo(videoStateInquirer.engineInfo)
            }
            102, 101 -> {
                // Cancelling the queued message stops a pending refresh from refilling the text
                // after it has been cleared.
                textView.text = ""
                handler.removeMessages(MSG_TASK_INTERVAL)
            }
            else -> {}
        }
        // The event always goes on to the base class, whose result is returned, so this layer
        // itself never decides whether an event is consumed.
        return super.handleVideoEvent(event)
    }

    private fun isHlsEncrypted(): Boolean {
        return false
    }

    private fun isDrmVideo(): Boolean {
        return false
    }


}
