/*
 * Hosts video layers in a full-size RelativeLayout and acts as the proxy for a BaseVideoLayerHost,
 * so layers can run without a real player behind them. Touches, key clicks and other events reach
 * the layers through the host. Commands the layers issue go to an executor lambda, and state
 * queries go to a registered LiveVideoStateInquirer. Both must be set before layers need them;
 * until then, commands are dropped and queries get null.
 */
package com.alvabex.tv.cast.biz.live

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.ss.android.videoshop.api.IKeyEventCallback
import com.ss.android.videoshop.api.IVideoControllerMonitor
import com.ss.android.videoshop.api.IVideoPlayListener
import com.ss.android.videoshop.api.PlaySettingsExecutor
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.command.IVideoLayerCommand
import com.ss.android.videoshop.entity.PlayEntity
import com.ss.android.videoshop.event.CommonLayerEvent
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.event.KeyCodeClickEvent
import com.ss.android.videoshop.event.VideoGestureEvent
import com.ss.android.videoshop.layer.ILayer
import com.ss.android.videoshop.layer.stub.BaseVideoLayer
import com.ss.android.videoshop.layer.stub.BaseVideoLayerHost
import com.ss.android.videoshop.settings.PlaySettings

class LiveVideoLayout constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BaseVideoLayerHost.IVideoLayerHostProxy {
    // 后续的视图增加都在这个视图树上进行。
    private val layerRoot by lazy { RelativeLayout(context) }

    // 图层的管理者，后续用于添加、删除等操作。
    private val layerHost by lazy { BaseVideoLayerHost() }

    // 命令代理，用于接管来自图层的播控命令。
    private var commandExecutor: ((IVideoLayerCommand?) -> Unit)? = null

    // 用于接管来自图层的视频状态信息请求。
    private var liveStateInquirer: LiveVideoStateInquirer? = null

    init {
        // -1 by -1 is MATCH_PARENT in both directions, so the layer tree covers the whole layout.
        addView(layerRoot, RelativeLayout.LayoutParams(-1, -1))
        // From here on, the host asks this layout for containers, commands and state; layerHost is
        // created lazily on this first use.
        layerHost.setHostProxy(this)
        // Layers see every touch first; only events no layer handled fall through to the down/up
        // handling. An unhandled down is consumed so the rest of the gesture, including the up, arrives.
        layerRoot.setOnTouchListener { v, event ->
            val handled = layerHost.notifyEvent(VideoGestureEvent(event))
            if (!handled) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        onTouchDown()
                    }
                    MotionEvent.ACTION_UP -> {
                        notifyCommonLayerEvent()
                    }
                }
            }
            !handled && event.action == MotionEvent.ACTION_DOWN
        }
    }

    private fun onTouchDown() {

    }

    fun setCommandExecutor(executor: (IVideoLayerCommand?) -> Unit) {
        this.commandExecutor = executor
    }

    /**
     * 注册视频状态请求器，可用于请求视频相关状态信息。
     */
    fun setLiveVideoStateInquirer(inquirer: LiveVideoStateInquirer) {
        this.liveStateInquirer = inquirer
    }

    /**
     * Optional; when it is null, key clicks still reach the layers.
     */
    private var keyEventCallback: IKeyEventCallback? = null

    /**
     * 分发按键点击
     */
    fun dispatchKeyCodeClick(keyCode: Int) {
        // The callback runs before the layers see the KeyCodeClickEvent, and its result does not
        // stop layer dispatch.
        keyEventCallback?.onKeyCodeClick(keyCode)
        dispatchLayerEvent(KeyCodeClickEvent(keyCode))
    }

    /**
     * 设置按键事件回调
     */
    fun setKeyEventCallback(callback: IKeyEventCallback?) {
        keyEventCallback = callback
    }

    /**
     * 向图层分发事件。
     */
    fun dispatchLayerEvent(e: IVideoLayerEvent?): Boolean {
        // A null event is not dispatched and reports false; otherwise the result is whatever the
        // host reports for layer handling.
        return e?.let { layerHost.notifyEvent(e) }?: false
    }

    /**
     * 向当前视图中添加某个图层。
     */
    fun addLayer(layer: BaseVideoLayer) {
        // The host takes an array, so the single layer is wrapped in a one-element array.
        layerHost.addLayers(arrayOf(layer as ILayer))
    }

    /**
     * 根据ID移除某个图层。
     */
    fun removeLayer(layerId: Int) {
        layerHost.removeLayer(layerId)
    }

    /**
     * 根据ID查找图层，若找到将返回，否则为空。
     */
    fun getLayer(layerId: Int): BaseVideoLayer? {
        // The safe cast also yields null when a layer exists under that ID but is not a
        // BaseVideoLayer.
        return layerHost.getLayer(layerId) as? BaseVideoLayer
    }

    private fun notifyCommonLayerEvent() {
        // Called only from the touch listener, for an ACTION_UP that no layer handled.
        layerHost.notifyEvent(CommonLayerEvent(304))
    }

    /**
     * This host provides no lifecycle, play settings or play entity; layers querying these get
     * null.
     */
    override fun getObservedLifecycle(): Lifecycle? {
        return null
    }

    override fun getPlaySettings(): PlaySettings? {
        return null
    }

    override fun getPlaySettingsExecutor(): PlaySettingsExecutor? {
        return null
    }

    /**
     * Root and main container are the same view, so layers that attach to either end up in
     * layerRoot.
     */
    override fun getLayerRootContainer(): ViewGroup? {
        return layerRoot
    }

    override fun getLayerForePlayContainer(): ViewGroup? {
        return null
    }

    override fun getLayerMainContainer(): ViewGroup? {
        return layerRoot
    }

    override fun getPlayEntity(): PlayEntity? {
        return null
    }

    override fun getBindPlayEntity(): PlayEntity? {
        return null
    }

    override fun execCommand(layerCommand: IVideoLayerCommand?) {
        // Forwards the command unchanged, including a null one; nothing happens when no executor
        // is set.
        commandExecutor?.invoke(layerCommand)
    }

    override fun registerVideoMonitor(monitor: IVideoControllerMonitor?) {

    }

    override fun unregisterVideoMonitor(monitor: IVideoControllerMonitor?) {

    }

    override fun registerVideoPlayListener(listener: IVideoPlayListener?) {

    }

    override fun unregisterVideoPlayListener(listener: IVideoPlayListener?) {

    }

    override fun getVideoStateInquirer(): VideoStateInquirer? {
        // Null until setLiveVideoStateInquirer is called.
        return liveStateInquirer
    }

    override fun isDispatchingEvent(): Boolean {
        return false
    }
}
