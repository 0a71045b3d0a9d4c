/*
 * A video layer that hosts a LiveMenuView full-screen, hidden until an event or key press opens
 * it. handleVideoEvent routes the listed event types: several close a visible menu, 106 opens it,
 * and 601 key clicks go to handleKeyCode. handleKeyCode opens the menu, hides it or shows a seek
 * hint depending on playback state. The label set through setLabel is passed to the view each time
 * the menu opens.
 */
package com.alvabex.tv.cast.biz.layers.live

import android.content.Context
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.ss.android.videoshop.event.IVideoLayerEvent
import com.ss.android.videoshop.event.KeyCodeClickEvent
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer

class LiveMenuLayer(private val mwStyle: Boolean): BaseVideoLateInitLayer() {
    private var menuView: LiveMenuView? = null
    private var label: String? = null
    /**
     * Only these event types reach handleVideoEvent, so an event added to the when below must also
     * be listed here.
     */
    private val supportedEvents = arrayListOf(
            601,
            115,
            100,
            102,
            105,
            106,
            111,
            112
    )

    fun setLabel(label: String?) {
        this.label = label
    }

    override fun onCreateView(context: Context, inflater: LayoutInflater): List<Pair<View, RelativeLayout.LayoutParams>> {
        // The view is created once and reused if onCreateView runs again, but it is reset to
        // hidden every time.
        if (menuView == null) {
            menuView = LiveMenuView(context, null, 0, mwStyle)
            menuView?.menuLayer = this@LiveMenuLayer
        }
        menuView?.visibility = View.GONE
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return listOf(Pair(menuView as View, params))
    }

    override fun getZIndex(): Int = CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal

    override fun getSupportEvents(): ArrayList<Int> = supportedEvents

    override fun handleVideoEvent(event: IVideoLayerEvent): Boolean {
        when (event.type) {
            100, 102, 115, 105, 111, 112 -> {
                if (isMenuVisible()) {
                    menuView?.hideMenu(true)
                }
            }
            // key code click event
            601 -> {
                if (event is KeyCodeClickEvent) {
                    handleKeyCode(event.keyCode)
                }
            }
            106 -> {
                if (!isMenuVisible()) {
                    showMenu()
                }
            }
        }
        // Every event is also passed to the base class, whether or not it was handled here.
        return super.handleVideoEvent(event)
    }

    private fun handleKeyCode(keyCode: Int) {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // The menu key opens the menu without auto focus, and only while playback is
                // neither completed nor released.
                if (!videoStateInquirer.isVideoPlayCompleted && !videoStateInquirer.isReleased && !isMenuVisible()) {
                    showMenu(false)
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // Runs on every center or enter press, before the check that decides whether to
                // open the menu.
                menuView?.showPluginIfFocusLost()
                if (videoStateInquirer.isPlaying && !isMenuVisible()) {
                    showMenu()
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (videoStateInquirer?.isPlaying == true && !isMenuVisible()) {
                    ToastUtils.showCenterToast(context, R.string.cast_live_seek_tips)
                }
            }
            KeyEvent.KEYCODE_ESCAPE,
            KeyEvent.KEYCODE_BACK -> {
                if (isMenuVisible()) {
                    menuView?.hideMenu()
                }
            }
        }
    }

    private fun showMenu(autoFocus: Boolean = true) {
        // initLayer is called first on every open, ahead of the view call.
        initLayer()
        menuView?.showMenu(autoFocus, label)
    }

    override fun isShowing(): Boolean = isMenuVisible()

    /**
     * Reports whether the view's plugin part is shown, unlike isShowing, which checks the whole
     * view's visibility. Returns false when no view exists.
     */
    fun isMenuActive() = menuView?.isPluginViewVisible() ?: false

    private fun isMenuVisible(): Boolean = menuView?.visibility == View.VISIBLE

}
