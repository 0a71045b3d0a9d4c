/*
 * Shows a fading overlay menu over cast video: a horizontal list of quality choices and a feedback
 * entry that opens a full-size feedback view. showMenu fades the overlay in, fills the list from
 * the current play info and arms a six-second auto-hide through the handler. Key presses during
 * playback rearm that timer, and hideMenu fades the overlay out and clears it. The textMode flag,
 * fixed at construction, picks one of two paths throughout: quality keys from live info with
 * LiveMenuAdapter, or resolution entries with LiveMenuItemAdapter. Item listeners switch the
 * source, or open a detection dialog for entries of at least 3840x2160 when a player setting flags
 * them.
 */
package com.alvabex.tv.cast.biz.layers.live

import android.animation.Animator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.UIUtils
import com.bytedance.ott.common.utils.WeakHandler
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.background.helper.createBackground
import com.alvabex.tv.cast.biz.background.helper.setMwBackground
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.layers.playcontrol.adapter.CastCommonInfoDialog
import com.alvabex.tv.cast.biz.layers.title.TitleEvent
import com.alvabex.tv.cast.biz.utils.ButtonPositionUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils
import com.alvabex.tv.cast.biz.view.PopVideoBoardButton
import com.alvabex.tv.cast.biz.view.applyLiveButtonStyle
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.LayoutManagerProxy
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.plugin.widget.recyclerview.CommonRecyclerView
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.event.CommonLayerEvent

/**
 * textMode is fixed for the view's lifetime and picks the adapter, the list data, the click
 * handling and whether back, escape, center and enter keys are handled here.
 */
class LiveMenuView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val textMode: Boolean
) : RelativeLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {

    /**
     * Assigned from outside; every use goes through a safe call, so while it is null, commands,
     * events and video state queries are skipped.
     */
    var menuLayer: LiveMenuLayer? = null
    private var textAdapter: LiveMenuAdapter? = null
    private var qualityAdapter: LiveMenuItemAdapter? = null
    private var pluginView: View? = null
    /**
     * Non-null while a fade runs; showMenu does nothing while it is set, so a running fade in
     * either direction blocks a new show.
     */
    private var alphaAnimator: ViewPropertyAnimator? = null
    /**
     * Delivers the delayed MSG_MENU_HIDE to handleMsg, which turns it into hideMenu.
     */
    private val handler = WeakHandler(this)
    private var feedbackView: View? = null
    private var feedbackButton: PopVideoBoardButton? = null
    private var qualityList: CommonRecyclerView? = null
    private var qualityListTitle: TextView? = null
    private var pauseIcon: View? = null
    private var pauseTips: TextView? = null
    private var cameraPosName: TextView? = null
    private var liveIcon: View? = null

    companion object {
        private const val MSG_MENU_HIDE = 0
        /**
         * Auto-hide delay in milliseconds, 6 seconds.
         */
        private const val HIDE_MILLIS_TIME = 6000L

    }

    init {
        // The layout resource depends on TargetAppChecker, and the feedback setup below follows
        // the same check.
        val view = inflate(getContext(), if (TargetAppChecker.isTargetApp()) {
            R.layout.cast_layout_live_menu_mw
        } else {
            R.layout.cast_layout_live_menu
        }, this)
        // Disabling clipping lets children draw beyond this layout's bounds.
        clipChildren = false
        clipToPadding = false

        //feedback
        if (TargetAppChecker.isTargetApp()) {
            // In this layout the feedback entry is a container; its focus changes are forwarded to
            // feedbackButton so the button can restyle itself.
            feedbackView = view.findViewById(R.id.layout_live_menu_feedback)
            feedbackView?.apply {
                setMwBackground(this, background = createBackground())
                setOnClickListener {
                    showPluginView()
                }
                setOnFocusChangeListener { v, hasFocus ->
                    feedbackButton?.setFocusChange(hasFocus)
                }
                // Pointing left, down and right at itself keeps D-pad focus on the feedback entry
                // for those directions.
                setNextFocusLeftId(R.id.layout_live_menu_feedback)
                setNextFocusDownId(R.id.layout_live_menu_feedback)
                setNextFocusRightId(R.id.layout_live_menu_feedback)
            }
            feedbackButton = view.findViewById(R.id.ui_button_desc)
            feedbackButton?.apply {
                setDesc(ResourceUtils.getString(R.string.feed_back))
                setIconVisible(false)
            }
        } else {
            // Here the feedback view is used only if it is a TextView; otherwise the cast yields
            // null and it gets no style, text or click handler.
            feedbackView = view.findViewById(R.id.layout_live_menu_feedback)
            (feedbackView as? TextView)?.let {
                it.applyLiveButtonStyle()
                it.text = "问题反馈"
                it.isActivated = false
                it.setOnClickListener {
                    showPluginView()
                }
                it.nextFocusLeftId = R.id.layout_live_menu_feedback
                it.nextFocusDownId = R.id.layout_live_menu_feedback
                it.nextFocusRightId = R.id.layout_live_menu_feedback
            }
        }

        qualityList = view.findViewById(R.id.crv_live_quality_list)
        qualityListTitle = view.findViewById(R.id.ftv_live_quality_list_title)

        pauseIcon = view.findViewById(R.id.layout_live_pause_icon)
        pauseTips = view.findViewById(R.id.live_pause_tips)
        pauseTips?.paint?.isFakeBoldText = true
        cameraPosName = view.findViewById(R.id.live_camera_pos_name)
        liveIcon = view.findViewById(R.id.live_icon)

        // Must run after qualityList is found, since it installs the adapter and item listener on
        // that view.
        setupQualityList(qualityList)
        findViewById<TextView>(R.id.layout_live_menu_feedback_title).apply {
            paint.isFakeBoldText = true
        }
        findViewById<TextView>(R.id.ftv_live_quality_list_title).apply {
            paint.isFakeBoldText = true
        }


    }


    /**
     * Opens the feedback view only when the menu is visible, nothing else is showing and the
     * feedback entry lacks focus, so an enter press has a target when focus is elsewhere.
     */
    fun showPluginIfFocusLost() {
        if (feedbackView?.hasFocus() != true && visibility == VISIBLE && (pluginView?.visibility != VISIBLE) && (qualityList?.visibility != VISIBLE)) {
            showPluginView()
        }
    }


    /**
     * Runs only when the menu is hidden and no fade is pending, so repeat calls while shown or
     * while hideMenu is fading out are ignored.
     */
    fun showMenu(pause: Boolean, cameraName: String?) {
        if (visibility != VISIBLE && alphaAnimator == null) {
            UIUtils.setViewVisibility(this, VISIBLE)
            VideoContext.getVideoContext(context).setFocusModeState(true)
            refreshQualityList()
            //设置中间暂停、直播回放
            setPauseState(pause)
            // With a camera name, the live icon shifts 45dp left (converted to pixels) to make
            // room for the name; otherwise the shift is undone.
            if (!StringUtils.isEmpty(cameraName)) {
                cameraPosName?.text = cameraName
                cameraPosName?.visibility = View.VISIBLE
                liveIcon?.translationX = -UIUtils.dip2Px(context, 45f)
            } else {
                cameraPosName?.visibility = View.GONE
                liveIcon?.translationX = 0f
            }
            // Starts fully transparent and fades to opaque over 300 ms; the end listener clears
            // alphaAnimator so a later showMenu can run.
            this.alpha = 0f
            this.alphaAnimator = this.animate().alpha(1f).setDuration(300)
            this.alphaAnimator?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    alphaAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            this.alphaAnimator?.start()
        }

    }

    /**
     * When paused it executes layer command 208 and cancels the auto-hide, so the menu stays up
     * while paused; otherwise it rearms the 6 second hide. Either way it sends TitleEvent 10005
     * carrying the negated pause flag.
     */
    private fun setPauseState(pause: Boolean) {
        if (pause) {
            menuLayer?.execCommand(BaseLayerCommand(208))
            pauseTips?.setText(R.string.cast_live_pause_tips)
            handler.removeMessages(MSG_MENU_HIDE)
            pauseIcon?.visibility = View.VISIBLE
        } else {
            pauseTips?.setText(R.string.cast_live_menu_tips)
            handler.removeMessages(MSG_MENU_HIDE)
            // Removing first leaves at most one pending hide message.
            handler.sendEmptyMessageDelayed(MSG_MENU_HIDE, HIDE_MILLIS_TIME)
            pauseIcon?.visibility = View.GONE
        }
        menuLayer?.notifyEvent(
            TitleEvent(
                10005,
                !pause,
                true
            )
        )
    }

    /**
     * Fills the quality list and sets up focus for the current mode; when the list or current
     * selection is missing or empty, the list and title are hidden and only the feedback entry is
     * focusable.
     */
    private fun refreshQualityList() {
        if (textMode) {
            val qualityItemList =
                SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.qualityInfo?.supportQualityList?.reversed()
            // An empty or null targetQualityKey falls back to targetResolution; for example a key
            // of "" with targetResolution "720p" gives "720p".
            val currentResolution =
                SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.qualityInfo?.targetQualityKey.takeIf {
                    !it.isNullOrEmpty()
                } ?: SinkVideoPlayerControllerProxy.getPlayInfo()?.targetResolution

            if (!qualityItemList.isNullOrEmpty() && !currentResolution.isNullOrEmpty()) {
                UIUtils.setViewVisibility(qualityList, View.VISIBLE)

                UIUtils.setViewVisibility(qualityListTitle, View.VISIBLE)
                // Clearing the explicit up target (-1) lets D-pad up move from the feedback entry
                // to the list.
                feedbackView?.nextFocusUpId = -1
                ButtonPositionUtils.setButtonState(
                    feedbackView, aloneState = false,
                    setNextUpId = true, setNextDownId = true, setUseMargin = true
                )
                qualityList?.resetStatus()

                // The selected key is set before the items are handed over.
                textAdapter?.selectedId = currentResolution
                textAdapter?.setItems(qualityItemList)
                // Finds the position whose sdkKey matches the current key; with no match the index
                // stays 0, so the first item gets focus. For items a, b, c and current b the index
                // is 1.
                var index = 0
                val qualityTextList = textAdapter?.getItems() ?: listOf()
                if (qualityTextList.isNotEmpty()) {
                    for (i in qualityTextList.indices) {
                        if (qualityTextList[i].sdkKey == currentResolution) {
                            index = i
                            break
                        }
                    }
                    qualityList?.apply {
                        this.setCurrentFocusPosition(index)
                    }
                    // Posted so the request runs after layout, when findViewByPosition can return
                    // the child.
                    post(FocusRunnable(index, this, currentResolution))
                }
                CastEventReporter.reportClarityPanel(currentResolution,SinkVideoPlayerControllerProxy.getPlayInfo())
            } else {
                UIUtils.setViewVisibility(qualityList, View.GONE)
                UIUtils.setViewVisibility(qualityListTitle, View.GONE)
                ButtonPositionUtils.setButtonState(
                    feedbackView, aloneState = true,
                    setNextUpId = true, setNextDownId = true, setUseMargin = true
                )
                // With no list shown, up points back at the feedback entry so focus cannot leave
                // upward.
                feedbackView?.nextFocusUpId = R.id.layout_live_menu_feedback
                post { feedbackView?.requestFocus() }
            }
        } else {
            val qualityItemList =
                SinkVideoPlayerControllerProxy.getPlayInfo()?.resolutionInfoList?.reversed()
            // In this mode the current choice comes from the playback info and entries are matched
            // to it by equality, not by a key string.
            val currentResolution = SinkVideoPlayerControllerProxy.getPlaybackInfo()
            if (!qualityItemList.isNullOrEmpty() && !currentResolution?.resolution.isNullOrEmpty()) {
                UIUtils.setViewVisibility(qualityList, View.VISIBLE)
                UIUtils.setViewVisibility(qualityListTitle, View.VISIBLE)
                ButtonPositionUtils.setButtonState(
                    feedbackView, aloneState = false,
                    setNextUpId = true, setNextDownId = true, setUseMargin = true
                )
                feedbackView?.nextFocusUpId = -1
                qualityList?.resetStatus()

                qualityAdapter?.selectedItem = currentResolution
                qualityAdapter?.setItems(qualityItemList)
                // indexOfFirst returns -1 when nothing matches, and the range check below then
                // skips focusing any item.
                val selectedIndex =
                    qualityItemList?.indexOfFirst { it == currentResolution } ?: 0
                val itemCount = qualityItemList?.size ?: 0
                if (selectedIndex >= 0 && itemCount > selectedIndex) {
                    qualityList?.setCurrentFocusPosition(selectedIndex)
                    post {
                        val view =
                            qualityList?.layoutManager?.findViewByPosition(selectedIndex)
                        view?.requestFocus()
                    }
                }

                CastEventReporter.reportClarityPanel(currentResolution?.resolution,SinkVideoPlayerControllerProxy.getPlayInfo())
            } else {
                UIUtils.setViewVisibility(qualityList, View.GONE)
                UIUtils.setViewVisibility(qualityListTitle, View.GONE)
                ButtonPositionUtils.setButtonState(
                    feedbackView, aloneState = true,
                    setNextUpId = true, setNextDownId = true, setUseMargin = true
                )
                feedbackView?.nextFocusUpId = R.id.layout_live_menu_feedback
                post { feedbackView?.requestFocus() }
            }
        }
    }



    /**
     * Only one of textAdapter and qualityAdapter is ever created, matching textMode, so the
     * listeners read only the adapter that exists for their mode.
     */
    private fun setupQualityList(listView: CommonRecyclerView?) {
        listView?.apply {
            val layoutManagerProxy =
                LayoutManagerProxy(listView.context, RecyclerView.HORIZONTAL, false)
            // The layout manager comes from the proxy, set to scroll horizontally and keep the
            // focused item centred.
            layoutManagerProxy.setFocusCenter2(true)
            layoutManager = layoutManagerProxy.layoutManager
            setFocusOut(false, false, false, true)
            setShakeWhenReachBorder(false)
            clipChildren = false
            clipToPadding = false
            if (textMode) {
                textAdapter = LiveMenuAdapter()
                adapter = textAdapter
                setOnItemListener(TextItemListener(this@LiveMenuView, listView))
            } else {
                qualityAdapter = LiveMenuItemAdapter()
                adapter = qualityAdapter
                setOnItemListener(QualityItemListener(this@LiveMenuView, listView))
            }
        }
    }

    fun isPluginViewVisible(): Boolean {
        return pluginView?.visibility == VISIBLE
    }

    /**
     * Creates the feedback view on first use, fills this layout with it and gives it focus; it
     * also cancels the auto-hide so the menu stays while feedback is open.
     */
    private fun showPluginView() {
        if (pluginView == null) {
            pluginView = CastHostUtils.getMineFeedbackView2(context)
            pluginView?.setBackgroundResource(R.drawable.home_background_plugin)
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(pluginView, layoutParams)
        }
        pluginView?.bringToFront()
        pluginView?.visibility = View.VISIBLE
        pluginView?.requestFocus()
        handler.removeMessages(MSG_MENU_HIDE)

        val state = menuLayer?.getVideoStateInquirer()
        // Command 208 is sent only if the video is playing, and needPlay is set to false in the
        // play entity bundle.
        if (state != null && state.isPlaying()) {
            menuLayer?.execCommand(BaseLayerCommand(208))
        }
        menuLayer?.run { this.playEntity?.bundle?.putBoolean("needPlay", false) }
        VideoContext.getVideoContext(context).setHideHostWhenRelease(false)
        // Hiding the pause icon via alpha keeps its visibility intact, because hidePluginView
        // reads that visibility to know whether the menu was in the playing state.
        pauseIcon?.alpha = 0f
    }


    /**
     * Does nothing unless the feedback view is present and visible; otherwise it returns focus to
     * the feedback entry and removes the view, so the next showPluginView builds a new one.
     */
    private fun hidePluginView() {
        if (!isPluginVisibleNow) {
            return
        }
        pauseIcon?.alpha = 1f
        feedbackView?.requestFocus()
        VideoContext.getVideoContext(context).setHideHostWhenRelease(true)
        // A gone pause icon means the menu was shown for playback, so the auto-hide is rearmed and
        // command 207 is executed.
        if (pauseIcon?.getVisibility() == GONE) {
            handler.removeMessages(MSG_MENU_HIDE)
            handler.sendEmptyMessageDelayed(MSG_MENU_HIDE, HIDE_MILLIS_TIME)
            menuLayer?.execCommand(BaseLayerCommand(207))
        }
        removeView(pluginView)
        pluginView = null
    }

    /**
     * ignoreControl skips command 207 even when the pause icon is visible; item listeners pass
     * true after releasing the sink and setting a new source themselves.
     */
    fun hideMenu(ignoreControl: Boolean = false) {
        if (isPluginVisibleNow) {
            hidePluginView()
        }
        handler.removeMessages(MSG_MENU_HIDE)
        VideoContext.getVideoContext(context).setFocusModeState(false)
        menuLayer?.notifyEvent(CommonLayerEvent(10006))
        if (!ignoreControl && pauseIcon?.visibility == View.VISIBLE) {
            menuLayer?.execCommand(BaseLayerCommand(207))
        }
        // Fades out over 300 ms, then sets the view GONE and alpha back to 1; this runs even if
        // the menu is already hidden.
        alphaAnimator = this.animate().alpha(0f).setDuration(300)
        alphaAnimator?.setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                UIUtils.setViewVisibility(this@LiveMenuView, View.GONE)
                alpha = 1f
                alphaAnimator = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        alphaAnimator?.start()

    }

    /**
     * In non-text mode, back or escape on key up hides the menu and consumes the event; in text
     * mode those keys go to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_UP &&
            (event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE) &&
            !textMode
        ) {
            hideMenu()
            return true
        }
        // Each key down during playback rearms the 6 second hide, so the menu stays up while the
        // user is navigating.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            val state = menuLayer?.getVideoStateInquirer()
            if (state != null && state.isPlaying()) {
                handler.removeMessages(MSG_MENU_HIDE)
                handler.sendEmptyMessageDelayed(MSG_MENU_HIDE, HIDE_MILLIS_TIME)
            }
        }
        // Enter or center on key up may open the feedback view; the event is still passed on to
        // the default dispatch afterwards.
        if (!textMode && event?.action == KeyEvent.ACTION_UP &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            showPluginIfFocusLost()
        }

        return super.dispatchKeyEvent(event)
    }

    private val isPluginVisibleNow: Boolean
        get() = pluginView != null && (pluginView?.visibility == VISIBLE)

    override fun handleMsg(msg: Message) {
        if (msg == null) {
            return
        }
        if (msg.what == MSG_MENU_HIDE) {
            hideMenu()
        }
    }

    /**
     * A null token clears every pending message, so no hide fires after detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Handles clicks in text mode. Clicking the already selected key only hides the menu; any
     * other key either opens the 4K detection dialog or switches the stream.
     */
    private class TextItemListener(
        val owner: LiveMenuView,
        val listView: CommonRecyclerView
    ) : CommonRecyclerView.IOnItemListener.Stub() {
        override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
            val item = owner.textAdapter?.getItems()?.getOrNull(position) ?: return
            val selectedId = owner.textAdapter?.selectedId ?: ""
            val id = item.sdkKey
            if (selectedId == id) {
                owner.hideMenu()
            } else {
                // The resolution string is split on "x" and its two parts multiplied; "3840x2160"
                // gives 8,294,400, which meets the limit. A malformed string throws and counts as
                // false.
                val is4kB = try {
                    PlayerSettingsProxy.is4K30Black() && item.resolution.split("x")
                        .let { (it[0].toInt() * it[1].toInt()) >= 3840 * 2160 }
                } catch (e: Throwable) {
                    false
                }
                //4kB
                if (is4kB) {
                    // Returns after showing the dialog, so the selection and stream stay unchanged
                    // until the user confirms.
                    CastCommonInfoDialog(owner.context).apply {
                        show()
                        setInfoText("经检测，你的设备不支持4K播放\n是否希望重新进行检测？")
                        setConfirmListener(TextBenchmarkCallback(
                            key = id,
                            listener = this@TextItemListener,
                            itemView = view
                        ))
                    }
                    return
                }
                listView.resetStatus()

                view.isActivated = true
                owner.textAdapter?.selectedId = id

                owner.handler.removeMessages(MSG_MENU_HIDE)
                // A missing state inquirer counts as not playing.
                val playing = owner.menuLayer?.getVideoStateInquirer()?.run { !this.isPaused() } == true
                // While playing, the stream is restarted with the new key through tryPlayStream;
                // when paused, the key is written into both targetQualityKey and targetResolution,
                // so the next refreshQualityList selects it, then the source is set.
                if (playing) {
                    SinkFacade.release()
                    owner.hideMenu(ignoreControl = true)
                    SinkVideoPlayerControllerProxy.tryPlayStream(id)
                    ResolutionToastHelper.showResolutionChangeToast()
                } else {
                    SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.qualityInfo?.targetQualityKey =
                        id
                    SinkVideoPlayerControllerProxy.getPlayInfo()?.targetResolution = id
                    SinkFacade.release()
                    ResolutionToastHelper.markResolutionChanged()
                    owner.hideMenu(true)
                    SinkVideoPlayerControllerProxy.setSource(id)
                }
                // Reports both the previous key, or "" if none, and the new one.
                CastEventReporter.reportClaritySwitch(selectedId,id,SinkVideoPlayerControllerProxy.getPlayInfo())
            }
        }


        /**
         * Confirm starts the benchmark activity in this package with detect_type 1 and sets the
         * source URL to the chosen key, both inside runSafely; the menu is hidden either way.
         * Cancel changes nothing.
         */
        private class TextBenchmarkCallback(val key : String , val listener: TextItemListener, val itemView: View): CastCommonInfoDialog.ConfirmListener{
            override fun onCancel() {

            }

            override fun onConfirm() {
                CastPluginUtils.runSafely {
                    val intent = Intent()
                    intent.component = ComponentName(listener.owner.context.packageName, "com.alvabex.tv.plugin.benchmark.BenchmarkActivity")
                    intent.putExtra("detect_type", 1)
                    intent.putExtra("detect_from", "cast_test")
                    listener.owner.context.startActivity(intent)
                    SinkVideoPlayerControllerProxy.setSourceUrl(key)
                }
                listener.owner.hideMenu(ignoreControl = true)
            }

        }
    }

    /**
     * Focuses the list child at position once layout has produced it; if no view exists there yet,
     * nothing happens.
     */
    private class FocusRunnable(val position:Int,val owner: LiveMenuView,val key: String) : Runnable {
        override fun run() {
            val view =
                owner.qualityList?.layoutManager?.findViewByPosition(position)
            view?.requestFocus()
        }

    }

    /**
     * Handles clicks in resolution mode. Entries are compared by their resolution string, and
     * clicking the current one only hides the menu.
     */
    private class QualityItemListener(
        val owner: LiveMenuView,
        val listView: CommonRecyclerView
    ) : CommonRecyclerView.IOnItemListener.Stub() {
        override fun onItemClick(parent: RecyclerView, view: View, position: Int) {
            val item = owner.qualityAdapter?.getItems()?.getOrNull(position) ?: return
            val selectedId = owner.qualityAdapter?.selectedItem?.resolution ?: ""
            val id = item.resolution
            if (selectedId == id) {
                owner.hideMenu()
            } else {
                val is4kB = try {
                    // A null pixelCount counts as 0, so such entries never meet the 3840x2160
                    // limit of 8,294,400 pixels.
                    PlayerSettingsProxy.is4K30Black() && (item.pixelCount ?: 0L) >= 3840 * 2160L
                } catch (e: Throwable) {
                    false
                }
                //4kB
                if (is4kB) {
                    CastCommonInfoDialog(owner.context).apply {
                        show()
                        setInfoText("经检测，你的设备不支持4K播放\n是否希望重新进行检测？")
                        setConfirmListener(BenchmarkCallback(
                            key = id,
                            listener = this@QualityItemListener,
                            itemView = view
                        ))
                    }
                    return
                }
                listView.resetStatus()

                view.isActivated = true
                owner.qualityAdapter?.selectedItem = item

                owner.handler.removeMessages(MSG_MENU_HIDE)
                // Unlike text mode, there is no split on playing or paused: the target is
                // recorded, the sink released and the new source set every time.
                SinkVideoPlayerControllerProxy.getPlayInfo()?.targetResolution = id
                ResolutionToastHelper.markResolutionChanged()
                SinkFacade.release()
                SinkVideoPlayerControllerProxy.setSource(id)
                owner.hideMenu(true)
                CastEventReporter.reportClaritySwitch(selectedId,id,SinkVideoPlayerControllerProxy.getPlayInfo())
            }
        }


        /**
         * Same flow as TextBenchmarkCallback: on confirm the benchmark activity is launched and
         * the source URL set to the chosen resolution, then the menu hides without command 207.
         */
        private class BenchmarkCallback(val key : String , val listener: QualityItemListener, val itemView: View): CastCommonInfoDialog.ConfirmListener{
            override fun onCancel() {

            }

            override fun onConfirm() {
                CastPluginUtils.runSafely {
                    val intent = Intent()
                    intent.component = ComponentName(listener.owner.context.packageName, "com.alvabex.tv.plugin.benchmark.BenchmarkActivity")
                    intent.putExtra("detect_type", 1)
                    intent.putExtra("detect_from", "cast_test")
                    listener.owner.context.startActivity(intent)
                    SinkVideoPlayerControllerProxy.setSourceUrl(key)
                }
                listener.owner.hideMenu(ignoreControl = true)
            }

        }
    }

}
