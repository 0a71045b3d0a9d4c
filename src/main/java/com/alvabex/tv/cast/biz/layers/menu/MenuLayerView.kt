/*
 * Builds and drives a side menu overlay for the cast player: a vertical tab list where each tab
 * owns a horizontal list. A resolution tab is added only for certain source types outside mirror
 * mode, and a feedback tab opens a full overlay view. Showing the menu slides the video container
 * in and starts an auto-hide timer on the weak handler; key events restart that timer, and
 * handleMsg ends it by calling hide(). Key handling is split between the tab list's own dispatch
 * callback, which moves between tabs with up and down, and this view's dispatchKeyEvent, which
 * handles closing keys and leaving at the top border. Reports and commands go to the MenuLayer
 * given through setMenuLayer.
 */
package com.alvabex.tv.cast.biz.layers.menu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

import com.bytedance.common.utility.UIUtils
import com.bytedance.ott.common.utils.WeakHandler
import com.bytedance.ott.common.bean.ResolutionInfo
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.eventInfo
import com.alvabex.tv.cast.biz.layers.menu.adapter.MenuAdapter
import com.alvabex.tv.cast.biz.layers.menu.adapter.MenuTabAdapter
import com.alvabex.tv.cast.biz.layers.menu.adapter.ResolutionPanel
import com.alvabex.tv.cast.biz.layers.title.TitleEvent
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.LayoutManagerProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.event.CommonLayerEvent

/**
 * Implements the handler callback so delayed messages sent through handler reach handleMsg, which
 * hides the menu on message 0; each delayed 0 therefore acts as an auto-hide timer.
 */
class MenuLayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {
    private var maskView: View? = null
    var rvTabs: CommonRecyclerView? = null
    var rvTabsAdapter: MenuTabAdapter? = null
    private var rvFeedback: CommonRecyclerView? = null
    private var feedbackAdapter: MenuAdapter? = null
    var rvResolutions: CommonRecyclerView? = null
    private var resolutionPresenter: ResolutionPanel? = null
    private var menuLayer: MenuLayer? = null
    private var pluginView: View? = null
    private var videoContainer: View? = null
    /**
     * Holds the most recent slide animation so its update listener and dispatchKeyEvent can read
     * or cancel it.
     */
    private var slideAnimator: ValueAnimator? = null
    /**
     * Set only when dispatchKeyEvent cancels a running slide; it makes the resulting end callback
     * skip its final visibility changes once, then clears itself.
     */
    private var pendingHide = false

    /**
     * tabNames and recyclerViews are filled in parallel, one title and one list per tab, with the
     * resolution tab first when present. They and handler sit above the init block because Kotlin
     * runs initializers in order and initViews uses them.
     */
    private val tabNames = mutableListOf<String>()
    private val recyclerViews = mutableListOf<View>()
    private val handler = WeakHandler(this)


    init {
        initViews()
    }

    private fun initViews() {
        inflate(context, R.layout.cast_layout_layer_menu, this)
        rvTabs = findViewById(R.id.rv_tabs)
        maskView = findViewById(R.id.layout_video_mask)
        videoContainer = findViewById(R.id.rl_video)

        setupTabs()
    }

    /**
     * Wires the tab list first, then appends the tabs; the adapter receives the two lists before
     * any tab is added to them.
     */
    private fun setupTabs() {
        rvTabs?.apply {
            rvTabsAdapter = MenuTabAdapter(this@MenuLayerView.context, this)
            rvTabsAdapter?.setTitles(tabNames)
            rvTabsAdapter?.setTabViews(recyclerViews)
            setAdapter(rvTabsAdapter)
            setLayoutManager(LinearLayoutManager(this@MenuLayerView.context, LinearLayoutManager.VERTICAL, false))
            setFocusOut(false, false, false, false)
            setOnDispatchKeyEvent(object : CommonRecyclerView.OnDispatchKeyEvent {
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    // Moving down from a tab whose focused child has no explicit down target
                    // selects the next tab. With two tabs and index 0 selected, newIndex is 1, so
                    // the tab is selected and resolutions reload; from index 1, newIndex is 2,
                    // selectTab still receives 2 but no refresh runs. Returning false leaves the
                    // event to normal dispatch.
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.action == KeyEvent.ACTION_DOWN) {
                        if (rvTabs?.findFocus()?.nextFocusDownId == View.NO_ID) {
                            val newIndex = (rvTabsAdapter?.getSelectedIndex() ?: 0) + 1
                            rvTabsAdapter?.selectTab(newIndex)
                            if (newIndex in 0 until tabNames.size) {
                                refreshResolutions()
                            }
                            return false
                        }
                    }
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                        if (rvTabs?.findFocus()?.nextFocusDownId == View.NO_ID) {
                            val newIndex = (rvTabsAdapter?.getSelectedIndex() ?: 0) - 1
                            // Going up from the first tab (newIndex -1) closes the menu, reports
                            // to the layer, asks it to skip the next key, and consumes the event
                            // so focus does not move.
                            if (newIndex < 0) {
                                hide()
                                menuLayer?.notifyEvent(CommonLayerEvent(10004))
                                menuLayer?.notifyEvent(CommonLayerEvent(10001))
                                notifyMenuClosedIfPaused()
                                menuLayer?.skipNextKey()
                                return true
                            }
                            rvTabsAdapter?.selectTab(newIndex)
                            if (newIndex in 0 until tabNames.size) {
                                refreshResolutions()
                            }
                        }
                    }
                    return false
                }
            })
        }
        // The resolution tab exists only for the two castUrl values checked here and only outside
        // mirror mode; otherwise feedback is the sole tab. This is decided once, at construction.
        val sourceType =
            SinkVideoPlayerControllerProxy.getPlayInfo()?.eventInfo?.castUrl
        if ((sourceType == "BDLink" || sourceType == "cloud") && !CastPluginUtils.isMirrorMode()) {
            setupResolutions()
        }
        setupFeedback()
        enableShakeOnBorder()
    }

    private fun enableShakeOnBorder() {
        rvTabs?.setShakeWhenReachBorder(true)
        recyclerViews.forEach { view ->
            if (view is CommonRecyclerView) {
                view.setShakeWhenReachBorder(true)
            }
        }
    }

    private fun setupResolutions() {
        rvResolutions = CommonRecyclerView(context)
        tabNames.add("清晰度")
        recyclerViews.add(rvResolutions!!)
        // Focus may not leave the list in any direction, matching the tab list.
        rvResolutions?.setFocusOut(false, false, false, false)

        resolutionPresenter = ResolutionPanel()
        resolutionPresenter?.setRecyclerView(rvResolutions)
        resolutionPresenter?.setListener(object : ResolutionPanel.ResolutionChangeListener {
            // The source is switched only when the choice differs, but the menu closes either way.
            override fun onResolutionChanged(oldResolution: String, newResolution: String) {
                if (oldResolution != newResolution) {
                    SinkVideoPlayerControllerProxy.setSource(newResolution)
                }
                hide()
            }
        })
    }

    private fun setupFeedback() {
        rvFeedback = CommonRecyclerView(context).apply {
            setResolveRightFocus(true)
            setClipChildren(false)
            setLayoutManager(LayoutManagerProxy(context, RecyclerView.HORIZONTAL, false).layoutManager)
            setResolveRightFocusWithoutScroll(true)
        }

        tabNames.add("反馈")
        feedbackAdapter = MenuAdapter()
        rvFeedback?.setAdapter(feedbackAdapter)

        rvFeedback?.setOnItemListener(object : CommonRecyclerView.IOnItemListener.Stub() {
            override fun onItemClick(parent: RecyclerView, itemView: View, position: Int) {
                // Only items tagged feed_back open the overlay; other tags do nothing.
                when (itemView.tag.toString()) {
                    "feed_back" -> showPluginOverlay()
                }
            }
        })
        rvFeedback?.let {
            recyclerViews.add(it)
        }
    }

    private fun showPluginOverlay() {
        // Reports to the layer, then lazily creates the feedback view once and keeps it as a child
        // for reuse. The pending auto-hide is cancelled so the menu stays while the overlay is up.
        // Playback is paused by command only if it was playing, and needPlay is cleared in the
        // play entity's bundle.
        menuLayer?.notifyEvent(CommonLayerEvent(10011))

        if (pluginView == null) {
            pluginView = CastHostUtils.instance.getMineFeedbackView2(context)
            pluginView?.setBackgroundResource(R.drawable.home_background_plugin)
            addView(pluginView)
        }
        pluginView?.bringToFront()
        pluginView?.setVisibility(View.VISIBLE)
        pluginView?.requestFocus()

        handler.removeMessages(0)
        if (menuLayer?.videoStateInquirer?.isPlaying == true) {
            menuLayer?.execCommand(BaseLayerCommand(208))
        }
        menuLayer?.playEntity?.bundle?.putBoolean("needPlay", false)
        VideoContext.getVideoContext(context).setHideHostWhenRelease(false)
    }

    private fun hidePluginOverlay() {
        // Does nothing unless the overlay is showing. Otherwise it hides the overlay, takes focus
        // back, restarts the six-second auto-hide and executes command 207 whether or not playback
        // was paused on opening.
        if (!isPluginOverlayShowing) return

        if (isPausedWithPlayback) {
            menuLayer?.notifyEvent(CommonLayerEvent(10010))
        }
        UIUtils.setViewVisibility(pluginView, View.GONE)
        requestFocus()
        handler.sendEmptyMessageDelayed(0, 6000)
        menuLayer?.execCommand(BaseLayerCommand(207))
        VideoContext.getVideoContext(context).setHideHostWhenRelease(true)
    }

    /**
     * The overlay counts as showing only once it has been created and is VISIBLE; hide() and the
     * close keys both test this.
     */
    val isPluginOverlayShowing: Boolean
        get() = pluginView?.getVisibility() == View.VISIBLE

    /**
     * Refreshes the resolution list and focuses the selected resolution.
     */
    fun refreshResolutions() {
        // Falls back to a single default ResolutionInfo when there is no play info. The selected
        // entry is the one whose resolution equals the target resolution, or the fixed fallback
        // string when none is set; if nothing matches, a fresh ResolutionInfo is passed as the
        // selection.
        val resolutions =
            (SinkVideoPlayerControllerProxy.getPlayInfo()?.resolutionInfoList ?: mutableListOf(ResolutionInfo()))
        val selectedId =
            resolutions.find {
                it.resolution == (SinkVideoPlayerControllerProxy.getPlayInfo()?.targetResolution ?: "默认")
            } ?: ResolutionInfo()
        resolutionPresenter?.updateResolutions(resolutions.toMutableList(), selectedId)

        // 确保清晰度列表获取焦点
        rvResolutions?.let { resolution ->
            if (resolution.getVisibility() == View.VISIBLE) {
                // Posting defers the focus request until after the presenter's update has a chance
                // to lay out, so findViewByPosition can return the selected row; if it returns
                // null, nothing takes focus.
                resolution.post {
                    val layoutManager = rvResolutions?.layoutManager
                    if (layoutManager != null) {
                        val selectedView =
                            layoutManager.findViewByPosition(resolutionPresenter?.selectedIndex ?: 0)
                        selectedView?.requestFocus()
                    }
                }
            }
        }
    }

    fun setMenuLayer(layer: MenuLayer) {
        this.menuLayer = layer
    }

    fun show() {
        // Returns without effect when there are no tabs or the menu is already visible, so
        // repeated calls do not restart the timer or animation.
        if (tabNames.isEmpty()) return

        if (getVisibility() != View.VISIBLE) {
            VideoContext.getVideoContext(context).setFocusModeState(true)
            // Slides the video container from a 450 px offset to 0 over 400 ms and starts a
            // six-second auto-hide. It then reselects the current tab and reloads resolutions 60
            // ms later, once the view is visible.
            animateVisibility(true, 400)
            UIUtils.setViewVisibility(this, View.VISIBLE)

            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 6000)
            rvTabsAdapter?.selectTab(rvTabsAdapter?.getSelectedIndex() ?: 0)
            rvTabs?.postDelayed( {
                refreshResolutions()
            },60)
        }
    }

    private fun animateVisibility(show: Boolean, duration: Int) {
        // The mask animator is configured but never started
        maskView?.let { mask ->
            ValueAnimator.ofInt(920, 800)
                .apply {
                    setDuration(300)
                    setInterpolator(
                        CastHostUtils.instance.getCastTimeInterpolator2(
                            0.32f,
                            0.94f,
                            0.6f,
                            1f
                        )
                    )
                    addUpdateListener { animation ->
                        val params = mask.layoutParams
                        params.height = animation.animatedValue as Int
                        mask.layoutParams = params
                    }
                }
        }

        // Showing slides from 450 to 0. Hiding slides back to 450 but is skipped when the
        // container is already GONE.
        if (show) {
            UIUtils.setViewVisibility(videoContainer, View.VISIBLE)
            UIUtils.setViewVisibility(maskView, View.VISIBLE)
            slideAnimator = ValueAnimator.ofFloat(450f, 0f)
        } else {
            if (videoContainer?.visibility == View.GONE) return
            slideAnimator = ValueAnimator.ofFloat(0f, 450f)
        }

        slideAnimator?.apply {
            setDuration(duration.toLong())
            setInterpolator(
                CastHostUtils.instance.getCastTimeInterpolator2(
                    0.32f,
                    0.94f,
                    0.6f,
                    1f
                )
            )
            addUpdateListener {
                videoContainer?.translationY = slideAnimator?.animatedValue as Float
            }
            // Each call creates a new animator with its own listener capturing show. At the end
            // the offset resets to 0 and visibility is settled, unless pendingHide marks a cancel
            // from dispatchKeyEvent; cancel also delivers onAnimationEnd.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (pendingHide) {
                        pendingHide = false
                        return
                    }
                    videoContainer?.translationY = 0f
                    if (show) {
                        UIUtils.setViewVisibility(videoContainer, View.VISIBLE)
                        UIUtils.setViewVisibility(maskView, View.VISIBLE)
                    } else {
                        UIUtils.setViewVisibility(videoContainer, View.GONE)
                        UIUtils.setViewVisibility(maskView, View.GONE)
                    }
                }
            })
            start()
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Release of key code 4 or 111 is always consumed. It closes the feedback overlay if
        // shown, else the menu, and runs command 207 when isPausedWithPlayback holds.
        if (event?.action == KeyEvent.ACTION_UP && (event.keyCode == 4 || event.keyCode == 111)) {
            if (isPluginOverlayShowing) {
                hidePluginOverlay()
                return true
            } else {
                handler.removeMessages(0)
                hide()
                if (isPausedWithPlayback) {
                    menuLayer?.execCommand(BaseLayerCommand(207))
                }
            }
            return true
        }

        // Every other event clears the auto-hide and re-arms it with a ten-second delay while the
        // menu is visible and no overlay shows; otherwise the timer stays cleared.
        handler.removeMessages(0)
        if (visibility == View.VISIBLE && !isPluginOverlayShowing) {
            handler.sendEmptyMessageDelayed(0, 10000)
        }

        if (event?.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_UP
            && visibility == View.VISIBLE
        ) {
            // Up at the top border while focus is outside the tab list closes the menu. A running
            // slide is cancelled first with pendingHide set, so its end callback does not change
            // visibility after hide.
            if (rvTabs?.hasFocus() == false && CastHostUtils.instance.hasReachBorder(this, 33)) {
                if (slideAnimator?.isRunning == true) {
                    pendingHide = true
                    slideAnimator?.cancel()
                }
                hide()
                menuLayer?.skipNextKey()
                menuLayer?.notifyEvent(CommonLayerEvent(10001))
                notifyMenuClosedIfPaused()
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    fun hide() {
        // While the overlay is visible, hide is a no-op, so the auto-hide message cannot remove
        // the menu beneath it.
        if (isPluginOverlayShowing) {
            return
        }
        // Only a visible menu is hidden: focus mode is turned off, the layer is notified, and this
        // view and the video container are both set GONE at once, without animation.
        if (visibility == View.VISIBLE) {
            VideoContext.getVideoContext(context).setFocusModeState(false)
            menuLayer?.notifyEvent(TitleEvent(10006))

            if (menuLayer?.videoStateInquirer?.isPaused == true) {
                menuLayer?.notifyEvent(CommonLayerEvent(10001))
            }
            UIUtils.setViewVisibility(this, View.GONE)
            UIUtils.setViewVisibility(videoContainer, View.GONE)
            notifyMenuClosedIfPaused()
        }
    }

    /**
     * Message 0 is the auto-hide timer posted by show, hidePluginOverlay and dispatchKeyEvent.
     */
    override fun handleMsg(message: Message) {
        if (message != null) {
            if (message.what == 0) {
                hide()
            }
        }
    }

    /**
     * True only when playback is paused and the cast runs in mirror mode. The 10009 and 10010
     * events and the extra command 207 on close depend on it.
     */
    private val isPausedWithPlayback: Boolean
        get() = menuLayer?.videoStateInquirer?.isPaused == true && CastPluginUtils.isMirrorMode()

    private fun notifyMenuClosedIfPaused() {
        if (isPausedWithPlayback) {
            menuLayer?.notifyEvent(CommonLayerEvent(
                10009))
        }
    }

    companion object
}
