/*
 * Turns the key events of one view into short-press, long-press and key-up callbacks on an
 * IntEventListener. A first ACTION_DOWN schedules a delayed handler message. If that message fires
 * before ACTION_UP, the press counts as long and the short press is suppressed; otherwise
 * ACTION_UP cancels the message and reports a short press.
 */
package com.alvabex.tv.cast.biz.utils

import android.os.Message
import android.view.KeyEvent
import android.view.View
import com.bytedance.ott.common.utils.WeakHandler
import java.util.ArrayList

class KeyLongPressHandler(private val view: View) : WeakHandler.IHandler {

    private val longPressWhat = 10001
    private val longPressDelay = 600
    private val handler = WeakHandler(this)

    private var lastKeyCode = 0
    private var longPressed = false
    private val ignoredKeys = ArrayList<Int>()
    private var listener: IntEventListener? = null

    init {
        // The listener's return value marks only keys in ignoredKeys as handled, so the view's own
        // handling still sees all other keys.
        view.setOnKeyListener { _, keyCode, event ->
            // 换了按键时，取消尚未触发的长按
            if (keyCode != lastKeyCode) {
                cancelLongPress()
                longPressed = false
            }
            if (event.action == KeyEvent.ACTION_DOWN) {
                onKeyDown(event)
            } else if (event.action == KeyEvent.ACTION_UP) {
                onKeyUp(event)
                // onError runs on every key up, after the short-press callback when there is one.
                dispatchKeyUp(keyCode)
            }
            isIgnoredKey(keyCode)
        }
    }

    fun setListener(listener: IntEventListener?) {
        this.listener = listener
    }

    fun setIgnoredKeys(keyCodes: List<Int>?) {
        ignoredKeys.clear()
        if (keyCodes != null) {
            ignoredKeys.addAll(keyCodes)
        }
    }

    private fun isIgnoredKey(keyCode: Int): Boolean {
        for (known in ignoredKeys) {
            if (keyCode == known) {
                return true
            }
        }
        return false
    }

    private fun cancelLongPress() {
        handler.removeMessages(longPressWhat)
    }

    override fun handleMsg(msg: Message) {
        if (msg.what == longPressWhat) {
            // The key code travels boxed in msg.obj from onKeyDown.
            dispatchLongPress(msg.obj as Int)
        }
    }

    private fun onKeyDown(event: KeyEvent) {
        // Without this check, each auto-repeat ACTION_DOWN would queue another delayed message,
        // and a held key would fire several long presses.
        if (event.repeatCount != 0) {
            // 首次按下才要处理，onKeyMultiple 不在自己的处理范围
            return
        }
        val keyCode = event.keyCode
        lastKeyCode = keyCode
        val message = handler.obtainMessage(longPressWhat, keyCode)
        handler.sendMessageDelayed(message, longPressDelay.toLong())
    }

    private fun onKeyUp(event: KeyEvent) {
        cancelLongPress()
        if (longPressed) {
            // 长按时没有短按事件
            longPressed = false
            return
        }
        dispatchShortPress(event.keyCode)
    }

    private fun dispatchLongPress(keyCode: Int) {
        longPressed = true
        listener?.onRetry(keyCode)
    }

    private fun dispatchShortPress(keyCode: Int) {
        listener?.onStateChanged(keyCode)
    }

    private fun dispatchKeyUp(keyCode: Int) {
        listener?.onError(keyCode)
    }

}
