@file:JvmName("StateSelectorKt")

package com.alvabex.tv.cast.bizpluginproxy.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * 添加获取焦点的背景图
 * @param drawable 背景图
 */
fun StateListDrawable.addFocusedState(drawable: Drawable): StateListDrawable {
    addState(intArrayOf(android.R.attr.state_focused), drawable)
    return this
}

/**
 * 添加正常的背景图
 * @param drawable 背景图
 */
fun StateListDrawable.addNormalState(drawable: Drawable): StateListDrawable {
    // An empty state set matches every state, so it must be added after more specific entries.
    addState(intArrayOf(), drawable)
    return this
}

/**
 * 添加焦点和正常状态的背景图
 * @param focus 高亮
 * @param normal 正常
 */
fun StateListDrawable.addFocusNormalStates(focus: Drawable, normal: Drawable): StateListDrawable {
    // Focused is added before normal so that the catch-all entry does not hide focus.
    addFocusedState(focus)
    addNormalState(normal)
    return this
}
