/*
 * Layer event carrying a sign code plus menu-hint and live-cast flags.
 */
package com.alvabex.tv.cast.biz.layers.title

import com.ss.android.videoshop.event.CommonLayerEvent

data class TitleEvent(
    val sign: Int,
    val showMenuHint: Boolean = true,
    val isLiveCast: Boolean = false,
) : CommonLayerEvent(sign)
