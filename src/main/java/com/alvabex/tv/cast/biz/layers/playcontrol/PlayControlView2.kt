/*
 * A TV playback control overlay: a FrameLayout that stacks gradient backgrounds under a vertical
 * RecyclerView whose headers are an empty spacer and a function header (title, progress icon,
 * progress bar, played and total time), followed by the menu tabs. Remote keys arrive through
 * dispatchKeyEvent and a KeyLongPressHandler, are forwarded to VideoProgressProxy, and come back
 * through the PlayerControls callback as seekProgress calls that move the bar. A WeakHandler
 * carries two delayed messages: a 10-second auto-hide and a 2-second post-seek restart that
 * resumes playback and hides. The flags seeking, skipNextHide, wholeMode and showType are shared
 * by these paths. A home background view can be laid on top; while it shows, hide() does nothing.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol

import android.app.Activity
import android.content.Context
import android.os.Message
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.bytedance.ott.common.utils.WeakHandler
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.layers.playcontrol.adapter.PlayControlAdapter
import com.alvabex.tv.cast.biz.layers.playcontrol.adapter.TabItem
import com.alvabex.tv.cast.biz.utils.IntEventListener
import com.alvabex.tv.cast.biz.utils.KeyLongPressHandler
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton
import com.alvabex.tv.cast.biz.view.TvFullScreenProgressBar
import com.alvabex.tv.cast.biz.view.widget.LinearGradientDrawable
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.LayoutManagerProxy
import com.alvabex.tv.cast.bizpluginproxy.PlayerControls
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.bizpluginproxy.VideoProgressProxy
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication as getApplication2
import com.alvabex.tv.plugin.common.app.AbsPluginApplication
import com.alvabex.tv.plugin.widget.FocusedTextView
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.event.KeyCodeLongPressEvent
import com.ss.android.videoshop.layer.ILayerHost
import com.ss.android.videoshop.layer.stub.BaseVideoLayer

/**
 * Implements WeakHandler.IHandler so that messages posted on weakHandler arrive in handleMsg on
 * this view.
 */
class PlayControlView2 constructor(context: Context) : FrameLayout(context), PlayControlView, WeakHandler.IHandler {

    /**
     * Tab labels given to the clarity and more items, and returned by getMenuTitle.
     */
    val CLARITY_LIST:String = "清晰度"
    val MORE:String = "更多"
    private lateinit var functionHeaderView: View
    private lateinit var tvVideoTitle: FocusedTextView
    private lateinit var progressIcon: AppCompatImageView
    private lateinit var progressBar: TvFullScreenProgressBar
    private lateinit var tvTotalTime: TextView
    private lateinit var playedTime: TextView

    /**
     * Built in initListeners around progressBar, with D-pad left and right on its ignored list.
     */
    private var keyHandler: KeyLongPressHandler? = null
    private var videoLayer: BaseVideoLayer? = null
    /**
     * Playback position in milliseconds last shown or sought to. The progress controller reads it
     * through getCurrentIndex, and hide resets it to 0.
     */
    private var currentProgress: Int = 0
    /**
     * Taken from the activity's current focus only while it is still null, and given focus again
     * when the panel hides.
     */
    private var previousFocus: View? = null

    /* 下次自动隐藏时不隐藏 */
    private var skipNextHide: Boolean = false

    /* 是否处于调节进度状态 */
    private var seeking: Boolean = false
    /**
     * Set by handleLongPress and cleared by hide.
     */
    private var keyLongPressed: Boolean = false

    private val weakHandler = WeakHandler(this)

    /**
     * Height of the blank first header. It pushes the function header down in the list and is
     * subtracted in updateRecyclerOffset.
     */
    private val headerHeight = CastHostUtils.dpToPx(115f)

    private var lastFocusedView: View? = null

    /**
     * Gradient colours come from the cast plugin application's resources when the plugin is
     * enabled, and from the plugin application instance otherwise.
     */
    private val halfColors = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication2().resources.getIntArray(R.array.play_control_bg_half_color)
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.play_control_bg_half_color)
    }
    private val halfPositions = if (CastHostUtils.isCastPluginEnabled()) {
        // Gradient stops are stored as integers scaled by 10000; for example 2500 becomes 0.25f.
        getApplication2().resources.getIntArray(R.array.play_control_bg_half_position)
            .map { it.toFloat() / 10000f }
            .toFloatArray()
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.play_control_bg_half_position)
            .map { it.toFloat() / 10000f }
            .toFloatArray()
    }
    private val wholeColors = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication2().resources.getIntArray(R.array.play_control_bg_whole_color)
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.play_control_bg_whole_color)
    }
    private val wholePositions = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication2().resources.getIntArray(R.array.play_control_bg_whole_position)
            .map { it.toFloat() / 10000f }
            .toFloatArray()
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.play_control_bg_whole_position)
            .map { it.toFloat() / 10000f }
            .toFloatArray()
    }
    private var wholeBg: View
    private var halfBg: View
    private var wholeBgFullScreen: View
    private var wholeForeground: View
    private var recyclerView: CommonRecyclerView
    private val progressController = VideoProgressProxy()
    /**
     * Rebuilt by prepareMenuItems. clarityItem and moreItem are reused instances, so every rebuild
     * adds the same two objects again.
     */
    private val menuItems = mutableListOf<TabItem>()
    private val clarityItem = TabItem()
    private val moreItem = TabItem()
    /**
     * Read once at construction and handed to the layout manager in init.
     */
    private val scrollEnabled = CastFeatureFlags.isSmoothScrollEnabled()

    /**
     * focusNext sets MENU and focusPrevious sets CONTROL. handleMsg will not auto-hide while this
     * is CONTROL, or while it is MENU in touch mode.
     */
    private var showType: PlayControlShowType =
        PlayControlShowType.UNKNOWN

    private var layoutManager: LayoutManagerProxy? = null

    private var adapter: PlayControlAdapter? = null

    /**
     * The order matters: the layout must be inflated before any findViewById call,
     * initFunctionHeader must run before functionHeaderView is added as a header, and
     * initListeners needs progressBar to exist.
     */
    init {
        inflate(context, R.layout.cast_layout_unified_play_control, this)
        initFunctionHeader()
        halfBg = findViewById(R.id.play_control_bg_half)
        halfBg.background = LinearGradientDrawable(halfColors, halfPositions)
        wholeBg = findViewById(R.id.play_control_bg_full)
        wholeBg.background = LinearGradientDrawable(wholeColors, wholePositions)
        wholeBgFullScreen = findViewById(R.id.play_control_bg_fullscreen)
        wholeForeground = findViewById(R.id.play_control_foreground)
        recyclerView = findViewById(R.id.play_control_recycler)
        recyclerView.setFocusOut(
            false,
            false,
            false,
            false
        )
        recyclerView.setItemViewCacheSize(0)
        recyclerView.setNeedHelpFocus(false)
        // The list starts pushed 900px down, out of the panel. hide restores this value, and
        // focusNext (through updateRecyclerOffset) or a D-pad down on the progress bar raises it.
        recyclerView.translationY = 900f
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        layoutManager = LayoutManagerProxy(context, LinearLayoutManager.VERTICAL, false)
        layoutManager?.setEnableSmoothScroll2(scrollEnabled)
        // layoutManager was assigned on the line above, so the non-null assertion holds here.
        recyclerView.layoutManager = layoutManager!!.layoutManager
        layoutManager?.setFocusCenter2(false)
        adapter = PlayControlAdapter(context, this)
        // Two headers are added. The first is an empty spacer of headerHeight; the second is the
        // function header, so the progress row sits below that gap and the menu tabs follow it.
        adapter?.addHeader(View(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight)
        })
        adapter?.addHeader(functionHeaderView)
        recyclerView.adapter = adapter
        initListeners()
    }

    /**
     * Inflates one of two layouts depending on TargetAppChecker. Both must provide the same ids,
     * because the same lookups follow either way. attachToRoot is false because the adapter, not
     * this view, becomes the header's parent.
     */
    private fun initFunctionHeader() {
        functionHeaderView = if (TargetAppChecker.isTargetApp()) {
            LayoutInflater.from(context)
                .inflate(R.layout.cast_layout_layer_play_contrl_function_mw, this, false)
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.cast_layout_layer_play_contrl_function, this, false)
        }
        tvVideoTitle = functionHeaderView.findViewById(R.id.menu_title)
        tvVideoTitle.paint.isFakeBoldText = true
        progressIcon = functionHeaderView.findViewById(R.id.menu_progress_left_image)
        progressBar = functionHeaderView.findViewById(R.id.progress_bar_pause_layer)
        tvTotalTime = functionHeaderView.findViewById(R.id.menu_progress_right_total_time)
        playedTime = functionHeaderView.findViewById(R.id.menu_progress_right_cur_time)
    }

    private fun initListeners() {
        // When the user scrolls down by more than 10px while the list is fully raised and the
        // function header is still below the top, the foreground fades in and wholeBg switches to
        // the solid black_90 colour.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                if (dy > 10) {
                    if (this@PlayControlView2.recyclerView.translationY == 0F && functionHeaderView.top > 0) {
                        wholeForeground.animate().alpha(1f).setDuration(200)
                        wholeBg.background = resources.getDrawable(R.color.black_90)
                    }
                }
                // wholeBg is invalidated on every scroll callback, not only when its background
                // changes.
                wholeBg.invalidate()
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        keyHandler = KeyLongPressHandler(progressBar).apply {
            setIgnoredKeys(listOf(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT))
        }
        // The controller calls back here. getCurrentIndex reports currentProgress, scrollTo feeds
        // seekProgress, a seek gesture start marks seeking and cancels a pending restart, and a
        // gesture end schedules the restart 2000ms later, which handleMsg acts on.
        progressController.bindProgressCallback(
            VideoContext.getVideoContext(context),
            object : PlayerControls {
                override fun getCurrentIndex() = currentProgress
                override fun scrollTo(time: Int, duration: Int) {
                    seekProgress(time, duration)
                }

                override fun onSeekGestureStart() {
                    seeking = true
                    weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                }

                override fun onLongPressSeekStart() {
                    seeking = true
                }

                override fun onSeekGestureEnd() {
                    weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                    weakHandler.sendEmptyMessageDelayed(MSG_PLAYED_TIME_RESTART, 2000)
                }
            }
        )
        // The handler's callbacks are mapped to the controller: onStateChanged is a click, onRetry
        // a long press and onError a key up. They are forwarded only while the panel is visible.
        keyHandler?.setListener(object : IntEventListener {
            override fun onStateChanged(keyCode: Int) {
                if (visibility == View.VISIBLE)
                    progressController.onKeyCodeClick(keyCode)
            }

            override fun onRetry(keyCode: Int) {
                if (visibility == View.VISIBLE)
                    progressController.onKeyCodeLongPress(keyCode)
            }

            override fun onError(keyCode: Int) {
                if (visibility == View.VISIBLE)
                    progressController.onKeyCodeUp(keyCode)

                // Enter or centre on key up. If playing and seeking, the panel closes. If playing
                // and not seeking, playback pauses and both timers are cancelled, so the panel
                // stays open. If paused, layer command 207 is executed and the panel hides.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    val curVideoStatus = videoLayer?.videoStateInquirer
                    if (curVideoStatus?.isPlaying == true) {
                        if (seeking) {
                            // 关闭功能条
                            hide()
                            seeking = false
                            weakHandler.removeMessages(MSG_RECYCLER_HIDE)
                            return
                        }
                        val videoContext = VideoContext.getVideoContext(context)
                        videoContext?.pause()
                        weakHandler.removeMessages(MSG_RECYCLER_HIDE)
                        weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                        progressController.resetKeyCode()
                        return
                    }
                    val videoContext = VideoContext.getVideoContext(context)
                    if (videoContext?.isPaused == true) {
                        videoLayer?.execCommand(BaseLayerCommand(207))
                        hide()
                    }
                }
            }
        })
        // The progress icon alpha moves between 0.9 and 0.14, and the time labels brighten, as the
        // bar gains and loses focus.
        progressBar.setFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
               progressIcon.alpha = if (hasFocus) 0.9f else 0.14f
                tvTotalTime.setTextColor(
                    if (hasFocus)
                        if (CastHostUtils.isCastPluginEnabled())
                            ContextCompat.getColor(getApplication2(), R.color.ui_white_70)
                        else
                            ContextCompat.getColor(AbsPluginApplication.getInst(), R.color.ui_white_70)
                    else
                        if (CastHostUtils.isCastPluginEnabled())
                            ContextCompat.getColor(getApplication2(), R.color.ui_white_50)
                        else
                            ContextCompat.getColor(AbsPluginApplication.getInst(), R.color.ui_white_50)
                )
                playedTime.setTextColor(if (hasFocus)
                    if (CastHostUtils.isCastPluginEnabled())
                        ContextCompat.getColor(getApplication2(), R.color.ui_white_90)
                    else
                        ContextCompat.getColor(AbsPluginApplication.getInst(), R.color.ui_white_90)
                else
                    if (CastHostUtils.isCastPluginEnabled())
                        ContextCompat.getColor(getApplication2(), R.color.ui_white_50)
                    else
                        ContextCompat.getColor(AbsPluginApplication.getInst(), R.color.ui_white_50)
                )
            }
        })
        // Intercepts D-pad up and down presses before the bar handles them. Returning false lets
        // the bar still process the key afterwards.
        progressBar.setKeyEventListener(object: TvFullScreenProgressBar.KeyEventListener {
            override fun onConfirm() {}
            override fun onKeyIntercept(event: KeyEvent?): Boolean {
                if (event?.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event?.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        // A down press while the list is lowered raises it: instantly on low-end
                        // devices, otherwise with a 200ms animation.
                        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && recyclerView.translationY > 0) {
                            animateWholeBackground()
                            if (PlayerSettingsProxy.isLowerDevice()) {
                                recyclerView.translationY = 0f
                            } else {
                                recyclerView.animate().translationY(0f).setDuration(200)
                            }
                        }
                        weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                        // Leaving the bar vertically ends a seek. If the video is paused it is
                        // played, and skipNextHide makes the next hide() call return without
                        // hiding. The 10-second auto-hide then restarts.
                        if (seeking) {
                            videoLayer?.videoStateInquirer?.let {
                                if (it.isPaused) {
                                    skipNextHide = true
                                    val videoContext = VideoContext.getVideoContext(context)
                                    videoContext?.play()
                                }
                            }
                            seeking = false
                            weakHandler.removeMessages(MSG_RECYCLER_HIDE)
                            weakHandler.sendEmptyMessageDelayed(MSG_RECYCLER_HIDE, 10_000)
                        }
                    }
                }
                return false
            }
        })
    }

    /**
     * Despite its name, this rebuilds the two menu tabs, hands them to the adapter and recomputes
     * the bar's maximum progress. It does not touch the hide timer.
     */
    override fun resetAutoHide() {
        prepareMenuItems()
        adapter?.setItems(menuItems)
        updateProgressRange()
    }

    /**
     * Runs focusNext and then overrides showType to CONTROL, so the auto-hide that focusNext
     * schedules returns early in handleMsg.
     */
    override fun focusPrevious() {
        focusNext()
        showType =
            PlayControlShowType.CONTROL
    }

    /**
     * Shows the control layer and unblocks focus in the list. The layout work is deferred by 50ms
     * because updateRecyclerOffset reads measured view heights.
     */
    override fun focusNext() {
        showType =
            PlayControlShowType.MENU
        isFocusable = true
        recyclerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        showControlLayer()
        postDelayed(Runnable {
            setBackgroundVisible(!wholeMode)
            updateRecyclerOffset()
            progressBar.playEntranceAnimation()
            progressBar.requestFocus()
        }, 50)
        // These steps run only when the panel was not already visible: remember the previous
        // focus, start the 10-second auto-hide, turn focus mode on, fade in and show, with wholeBg
        // hidden.
        if (this.visibility != View.VISIBLE) {
            val activity = context
            if (activity is Activity && previousFocus == null) {
                previousFocus = activity.currentFocus
            }
            weakHandler.removeMessages(MSG_RECYCLER_HIDE)
            weakHandler.sendEmptyMessageDelayed(MSG_RECYCLER_HIDE, 10_000)
            VideoContext.getVideoContext(context)?.setFocusModeState(true)
            animate().alpha(1f).setDuration(200)
            UIUtils.setViewVisibility(this, View.VISIBLE)
            UIUtils.setViewVisibility(wholeBg, View.GONE)
        }
    }

    /**
     * Clearing first keeps the list at exactly the clarity and more tabs, whatever was there
     * before.
     */
    private fun prepareMenuItems() {
        menuItems.clear()
        addClarityItem()
        addMoreItem()
    }

    override fun handleMsg(msg: Message) {
        if (msg != null && msg.what == MSG_RECYCLER_HIDE) {
            // When auto-hide is suppressed, removeMessages only drops any duplicate; nothing
            // reschedules it here. The next key event in dispatchKeyEvent starts it again.
            if ((isInTouchMode && showType === PlayControlShowType.MENU) || showType === PlayControlShowType.CONTROL || isPaused) {
                weakHandler.removeMessages(MSG_RECYCLER_HIDE)
                return
            }
            // skipNextHide is cleared so that this timed hide is not swallowed.
            skipNextHide = false
            hide()
        } else if (msg != null && msg.what == MSG_PLAYED_TIME_RESTART) {
            //如果是正在长按快进或者快退
            if (progressController.isLongPress()) {
                weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                weakHandler.sendEmptyMessageDelayed(MSG_PLAYED_TIME_RESTART, 2000)
            } else {
                // seek resume state
                progressController.resetKeyCode()
                val videoContext = VideoContext.getVideoContext(context)
                if (videoContext != null && videoContext.isPaused) {
                    videoLayer?.execCommand(BaseLayerCommand(207))
                }
                hide()
            }
        }
    }

    /**
     * Every key event cancels the auto-hide and, while the panel is visible without the home
     * background, restarts it at 10 seconds.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        weakHandler.removeMessages(MSG_RECYCLER_HIDE)
        if (visibility == View.VISIBLE && !isHomeBackgroundShowing()) {
            weakHandler.sendEmptyMessageDelayed(MSG_RECYCLER_HIDE, 10_000)
        }
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val currentFocusView = CastHostUtils.findActivity(context)?.currentFocus
                val targetFocusView = focusSearch(
                    currentFocusView,
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) FOCUS_DOWN else FOCUS_UP
                )
                val focusedParent =
                    if (targetFocusView == null) null else targetFocusView.parent as? ViewGroup
                // If up or down would land on a PopVideoBoardButton that is not activated, focus
                // moves to the activated button of that row instead and the event is consumed.
                if (targetFocusView != null && !targetFocusView.isActivated && targetFocusView is PopVideoBoardButton) {
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        val keyUp = focusSearch(targetFocusView, FOCUS_UP)
                        // For a down press where the view above the target lies in a different row
                        // from the current focus, focus goes to the view above that row's
                        // activated child.
                        if (keyUp.parent != currentFocusView?.parent) {
                            val topActivatedView = findActivatedChild(focusedParent)
                            val topSiblingView = focusSearch(topActivatedView, FOCUS_UP)
                            topSiblingView?.requestFocus()
                            return true
                        }
                    }
                    val activatedView = findActivatedChild(focusedParent)
                    activatedView?.requestFocus()
                    return true
                }
                // When nothing lies in that direction, focus stays on the current view and the
                // event continues to the default dispatch.
                if (targetFocusView == null) {
                    currentFocusView?.requestFocus()
                    return super.dispatchKeyEvent(event)
                }
            }
        }
        if (event.action == KeyEvent.ACTION_UP) {
            when (event.keyCode) {
                // Back or Escape first dismisses the home background if it is showing. Otherwise,
                // when visible, the panel resumes a paused video with command 207 and hides. The
                // key is always consumed.
                KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                    if (isHomeBackgroundShowing()) {
                        hideHomeBackground()
                        return true
                    }
                    if (visibility == View.VISIBLE) {
                        val videoContext = VideoContext.getVideoContext(context)
                        if (videoContext != null && videoContext.isPaused) {
                            videoLayer?.execCommand(BaseLayerCommand(207))
                        }
                        hide()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // While the progress bar has focus, the release of down or up is consumed
                    // here.
                    if (progressBar.hasFocus()) return true
                    // If a post-seek restart is pending, the release of down cancels it and runs
                    // the same reset and command 207 immediately, then falls through to the
                    // default dispatch.
                    if (weakHandler.hasMessages(MSG_PLAYED_TIME_RESTART)) {
                        weakHandler.removeMessages(MSG_PLAYED_TIME_RESTART)
                        progressController.resetKeyCode()
                        videoLayer?.execCommand(BaseLayerCommand(207))
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP -> if (progressBar.hasFocus()) return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The progress icon is chosen from the playing state. The progress views are refreshed in a
     * post so that they run after the current layout pass.
     */
    private fun showControlLayer() {
        val playing = videoLayer?.videoStateInquirer?.isPlaying ?: false
        setInteractive(playing)
        setFunctionBtnVisible(View.VISIBLE)
        refreshHeaderLayout()
        onPlayReset()
        updateMargins()
        post {
            updateProgressViews()
        }
    }

    private fun setFunctionBtnVisible(visible: Int) {
        UIUtils.setViewVisibility(tvVideoTitle, visible)
    }

    /**
     * In non-whole mode wholeBg is stretched to the screen height. Its background is then replaced
     * by the half gradient drawable; if the resource is missing, an Error is thrown. The title is
     * limited to 430dp and two lines.
     */
    private fun refreshHeaderLayout() {
        setBackgroundVisible(!wholeMode)
        if (!wholeMode) {
            wholeBg.layoutParams.height = UIUtils.getScreenHeight(context)
        }
        wholeBg.apply { background = if (CastHostUtils.isCastPluginEnabled()) {
            ContextCompat.getDrawable(getApplication2(), R.drawable.bg_gradient_black0_black90_half)
                ?: throw Error("drawable is null")
        } else {
            ContextCompat.getDrawable(AbsPluginApplication.getInst(),
                R.drawable.bg_gradient_black0_black90_half)
                ?: throw Error("drawable is null")

        } }
        tvVideoTitle.maxWidth = CastHostUtils.dpToPx(430f)
        tvVideoTitle.maxLines = 2
        UIUtils.setTxtAndAdjustVisible(tvVideoTitle, videoTitle)
    }

    /**
     * An empty string when there is no play info or no title.
     */
    private val videoTitle: String
        private get() {
            val playInfo = SinkVideoPlayerControllerProxy.getPlayInfo()
            return playInfo?.title ?: ""
        }

    private fun addClarityItem() {
        menuItems.add(clarityItem)
        // getMenuTitle looks items up by these tab indices.
        clarityItem.tabIndex = 15
        clarityItem.tabName = CLARITY_LIST
    }

    private fun addMoreItem() {
        menuItems.add(moreItem)
        moreItem.tabIndex = 23
        moreItem.tabName = MORE
    }

    /**
     * Does nothing without a video layer or while the controller forbids updates. Example:
     * position 90000ms and duration 360000ms give a time label from 90 seconds and progress 25f. A
     * zero duration shows 0f.
     */
    private fun updateProgressViews() {
        if (videoLayer == null || !progressController.canUpdateProgress()) {
            return
        }
        val currentTimeStamp: Long = videoLayer?.videoStateInquirer?.currentPosition?.toLong() ?: 0L
        val mediaDuration: Long = videoLayer?.videoStateInquirer?.duration?.toLong() ?: 0L
        val formattedTimeStamp = currentTimeStamp / 1000
        progressBar.setProgressText(CastHostUtils.formatTime(formattedTimeStamp))
        progressBar.setProgress(if (mediaDuration > 0) (currentTimeStamp.toDouble() * 100 / mediaDuration).toFloat() else 0f)
        tvTotalTime.text = " / " + CastHostUtils.formatTime(mediaDuration / 1000)
        playedTime.text = CastHostUtils.formatTime(formattedTimeStamp)
        // Pushed with false here; updateProgress pushes with true.
        progressController.applyPlayProgress(currentTimeStamp.toInt(), false)
        currentProgress = currentTimeStamp.toInt()
    }

    /**
     * A zero duration returns early, so the percentage never divides by zero. The controller's
     * real duration replaces the given one when it is positive. Example: position 30000 of 120000
     * puts the bar at 25f.
     */
    private fun seekProgress(time: Int, duration: Int) {
        if (duration == 0) {
            return
        }
        var position = time
        var totalDuration = duration
        if (!progressBar.hasFocus() && seeking) {
            progressBar.requestFocus()
        }
        currentProgress = position
        val videoDuration = progressController.getRealDuration(videoLayer?.playEntity)
        if (videoDuration > 0) {
            totalDuration = videoDuration
        }
        progressBar.setStartSeek(seeking)
        progressBar.setProgress((position.toDouble() * 100 / totalDuration).toFloat())
        progressBar.setProgressText(CastHostUtils.formatTime((position / 1000).toLong()))
        val maxSeekPosition = progressController.getMaxSeekPosition()
        val seekLimited = progressController.isLimitMaxSeek()
        // 限制拖动不超过可播放的最大位置
        if (seekLimited && position >= maxSeekPosition && seeking) {
            position = maxSeekPosition
        }
        playedTime.text = CastHostUtils.formatTime((position / 1000).toLong())
        // The total is filled in only when it is blank; updateProgressViews writes it otherwise.
        if (tvTotalTime.text.isEmpty()) {
            tvTotalTime.text = " / " + CastHostUtils.formatTime(totalDuration.toLong() / 1000)
        }
    }

    override fun setVideoLayer(videoLayer: BaseVideoLayer?) {
        this.videoLayer = videoLayer
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * The maximum progress is the highest seekable position as a percentage. Example: max seek
     * 60000 with duration 120000 gives 50f. Without a layer the duration defaults to 1.
     */
    private fun updateProgressRange() {
        val duration = videoLayer?.videoStateInquirer?.duration?.toInt() ?: 1
        val maxSeekPosition = progressController.getMaxSeekPosition()
        progressBar.setMaxProgress((maxSeekPosition * 100f / duration).toFloat())
    }

    /**
     * Two early exits. No hide happens while the home background shows, and a pending skipNextHide
     * swallows exactly one call. Otherwise the panel returns to its initial state: list lowered,
     * seek state and timers cleared, focus handed back, descendants blocked and the view GONE.
     */
    override fun hide() {
        if (isHomeBackgroundShowing()) {
            return
        }
        if (skipNextHide) {
            skipNextHide = false
            return
        }
        if (this.visibility == View.VISIBLE) {
            recyclerView.translationY = 900f
            if (!TargetAppChecker.isTargetApp()) {
                // Outside the target app, the background is shrunk back to 335dp after
                // refreshHeaderLayout or reset stretched it to the screen height.
                wholeBg.layoutParams.height = CastHostUtils.dpToPx(335f)
            }
            wholeBg.alpha = 1f
            wholeBgFullScreen.alpha = 0f
            currentProgress = 0
            layoutManager?.scrollToPosition(0, 0)
            wholeForeground.alpha = 0f
            seeking = false
            keyLongPressed = false
            progressController.resetKeyCode()
            VideoContext.getVideoContext(context)?.setFocusModeState(false)
            previousFocus?.requestFocus()
            weakHandler.removeCallbacksAndMessages(null)
            weakHandler.removeCallbacksAndMessages(null)
            hideHomeBackground()
            recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            isFocusable = false
            UIUtils.setViewVisibility(this, View.GONE)
        }
    }

    private var homeBackground: View? = null
    private var lastInteractionTime = 0L

    /**
     * The home view is created once through CastHostUtils and added on top. Menu focus is blocked
     * while it shows. Command 208 runs only if the video is playing. The play bundle gets needPlay
     * set to false, and release is told not to hide the host.
     */
    fun showHomeBackground() {
        if (homeBackground == null) {
            homeBackground = CastHostUtils.getMineFeedbackView(context)
            if (homeBackground != null) {
                homeBackground?.setBackgroundResource(R.drawable.home_background_plugin_new)
                addView(homeBackground)
            }
        }
        // 把菜单里的元素全部focus不可见
        isFocusable = false
        recyclerView.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        homeBackground?.bringToFront()
        homeBackground?.visibility = View.VISIBLE
        homeBackground?.requestFocus()
        weakHandler.removeMessages(MSG_RECYCLER_HIDE)
        val currentVideoStatus = videoLayer?.videoStateInquirer
        if (currentVideoStatus != null && currentVideoStatus.isPlaying) {
            videoLayer?.execCommand(BaseLayerCommand(208))
        }
        lastInteractionTime = SystemClock.elapsedRealtime()
        videoLayer?.getPlayEntity()?.getBundle()?.putBoolean("needPlay", false)
        VideoContext.getVideoContext(context)?.setHideHostWhenRelease(false)
    }

    /**
     * The home view is hidden first so that isHomeBackgroundShowing becomes false; otherwise the
     * hide() call below would return early. Command 207 follows, the bundle's isPaused flag is
     * dropped, and hide-on-release is restored.
     */
    private fun hideHomeBackground() {
        if (!isHomeBackgroundShowing()) return
        homeBackground?.let {
            UIUtils.setViewVisibility(it,View.GONE)
            progressBar.requestFocus()
        }
        hide()
        videoLayer?.execCommand(BaseLayerCommand(207))
        val bundle = videoLayer?.getPlayEntity()?.getBundle()
        if (bundle != null && bundle.getBoolean("isPaused")) {
            bundle.remove("isPaused")
        }
        VideoContext.getVideoContext(context)?.setHideHostWhenRelease(true)
        lastInteractionTime = 0
    }

    /**
     * A long press is replayed to the progress bar as a synthetic ACTION_DOWN of the same key
     * code.
     */
    override fun handleLongPress(event: KeyCodeLongPressEvent?) {
        if (event == null) return
        keyLongPressed = true
        progressBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, event.keyCode))
    }

    override fun setInteractive(playing: Boolean) {
        if (playing) {
            progressIcon.setImageResource(R.drawable.icon_play_control_play)
        } else {
            progressIcon.setImageResource(R.drawable.icon_play_control_pause)
        }
    }

    /**
     * Acts only when hidden. The auto-hide that focusNext starts is replaced with a fresh
     * 10-second one.
     */
    override fun focusFirstItem() {
        if (visibility != VISIBLE) {
            focusNext()
            weakHandler.removeMessages(MSG_RECYCLER_HIDE)
            weakHandler.sendEmptyMessageDelayed(MSG_RECYCLER_HIDE, 10_000)
        }
    }

    fun isHomeBackgroundShowing(): Boolean {
        return if (homeBackground != null) {
            homeBackground!!.visibility == View.VISIBLE
        } else false
    }

    /**
     * Passes the position through with true, but only while the controller allows updates.
     */
    override fun updateProgress(currentProgress: Int) {
        if (!progressController.canUpdateProgress()) {
            return
        }
        progressController.applyPlayProgress(currentProgress, true)
    }

    /**
     * The event reaches the progress bar 200ms later, not at once.
     */
    override fun dispatchKeyEvent2(event: KeyEvent?) {
        postDelayed({
            progressBar.dispatchKeyEvent(event)
        }, 200)
    }

    private fun onPlayReset() {}

    /**
     * Only records the flag. The next focusNext applies it and updateRecyclerOffset then clears
     * it.
     */
    override fun showControls(wholeMode: Boolean) {
        this.wholeMode = wholeMode
    }

    override fun focusControls() {}

    override fun detachHost(host: ILayerHost?) {
        progressController.release()
    }

    private var wholeMode = false
    /**
     * Whole mode lowers the list so that the function header ends 36dp above its bottom. Example:
     * list 1080, header 200, 36dp = 54 and spacer 172 give a translation of 654, so the header
     * spans 826 to 1026. Otherwise the list is fully raised.
     */
    private fun updateRecyclerOffset() {
        if (wholeMode) {
            wholeMode = false
            val totalCellHeight = recyclerView.height
            val footerHeight = functionHeaderView.height + CastHostUtils.dpToPx(36f)
            val dpToPx = totalCellHeight - footerHeight
            recyclerView.translationY = (dpToPx - headerHeight).toFloat()
            if (!TargetAppChecker.isTargetApp()) {
                wholeBg.layoutParams.height = CastHostUtils.dpToPx(335f)
            }
        } else {
            recyclerView.translationY = 0f
        }
    }

    /**
     * Exactly one of the two backgrounds is shown. An alpha left at 0 by an earlier fade is put
     * back to 1 before the view is shown.
     */
    private fun setBackgroundVisible(visible: Boolean) {
        if (wholeBg.alpha == 0f && visible) {
            wholeBg.alpha = 1f
        }
        if (halfBg.alpha == 0f && !visible) {
            halfBg.alpha = 1f
        }
        UIUtils.setViewVisibility(wholeBg, if (visible) View.VISIBLE else View.GONE)
        UIUtils.setViewVisibility(halfBg, if (visible) View.GONE else View.VISIBLE)
    }

    /**
     * Fades from the half to the whole background. Low-end devices switch alphas instantly
     * instead.
     */
    private fun animateWholeBackground() {
        UIUtils.setViewVisibility(wholeBg, View.VISIBLE)
        if (!PlayerSettingsProxy.isLowerDevice()) {
            halfBg.animate().alpha(0f).setDuration(800)
            wholeBg.animate().alpha(1f).setDuration(300)
        } else {
            halfBg.alpha = 0f
            wholeBg.alpha = 1f
        }
    }

    private fun updateMargins() {
        UIUtils.updateLayoutMargin(
            progressIcon,
            CastHostUtils.dpToPx(45f),
            CastHostUtils.dpToPx(27f),
            CastHostUtils.dpToPx(15f),
            0
        )
        UIUtils.updateLayoutMargin(
            progressBar,
            0,
            CastHostUtils.dpToPx(34.5f),
            0,
            0
        )
        UIUtils.updateLayoutMargin(
            playedTime,
            CastHostUtils.dpToPx(11f),
            CastHostUtils.dpToPx(24f),
            0,
            0
        )
        UIUtils.updateLayoutMargin(
            tvTotalTime,
            0,
            CastHostUtils.dpToPx(24f),
            CastHostUtils.dpToPx(45f),
            0
        )
    }

    fun getVideoLayer(): BaseVideoLayer? {
        return videoLayer
    }

    /**
     * Acts only while paused. A hidden panel rebuilds its items and shows in CONTROL mode, which
     * blocks auto-hide. A visible panel with the list lowered raises it, stretches wholeBg to the
     * screen height, ends seeking and restarts the 10-second auto-hide.
     */
    override fun reset() {
        if (!isPaused) return
        if (visibility != View.VISIBLE) {
            resetAutoHide()
            focusPrevious()
        } else {
            if (recyclerView.translationY > 0) {
                recyclerView.animate().translationY(0f).setDuration(200)
                wholeBg.layoutParams.height = UIUtils.getScreenHeight(context)
                seeking = false
                weakHandler.removeMessages(MSG_RECYCLER_HIDE)
                weakHandler.sendEmptyMessageDelayed(MSG_RECYCLER_HIDE, 10_000)
                wholeBg.requestLayout()
            }
        }
    }

    /**
     * False when there is no video layer.
     */
    private val isPaused get() = videoLayer?.videoStateInquirer?.isPaused ?: false
    override fun requestChildFocus(child: View?, focused: View?) {
        super.requestChildFocus(child, focused)
        // Remembers the newly focused view, and falls back to progressBar when focused is null.
        lastFocusedView = focused ?: progressBar
    }

    /**
     * A linear scan over the current tabs. It returns an empty string when no tab has the index.
     */
    fun getMenuTitle(title: Int): String {
        for (item in menuItems) {
            if (item.tabIndex == title) return item.tabName
        }
        return ""
    }

    /**
     * Returns the first activated child of the group, else its first child, or null for a null
     * group. The scan runs up to and including childCount; getChildAt returns null there, so that
     * index is skipped.
     */
    fun findActivatedChild(siblingView: ViewGroup?): View? {
        if (siblingView != null) {
            val startIndex = siblingView.childCount
            if (startIndex >= 0) {
                var index = 0
                while (true) {
                    val view = siblingView.getChildAt(index)
                    if (view != null && view.isActivated) return siblingView.getChildAt(index)
                    if (index == startIndex) break
                    index++
                }
            }
            return siblingView.getChildAt(0)
        }
        return null
    }
    /**
     * The what codes for the two WeakHandler messages that handleMsg tells apart.
     */
    companion object {
        private const val MSG_RECYCLER_HIDE = 0
        private const val MSG_PLAYED_TIME_RESTART = 1
    }
}
