package com.alvabex.tv.cast.biz.utils

/**
 * Each object carries a fixed int code; Style0 is passed to makeShape as 0.
 */
sealed class CornerStyle(val style: Int) {
    object Style0 : CornerStyle(0)
    object Style1 : CornerStyle(1)
    object Style2 : CornerStyle(2)
    object Style3 : CornerStyle(3)
    object Style4 : CornerStyle(4)
    object Style5 : CornerStyle(5)
    object Style6 : CornerStyle(6)
    object Style7 : CornerStyle(7)
    object Style8 : CornerStyle(8)
    object Style9 : CornerStyle(9)

    // The corners RoundDrawable rounds, each with the DrawableUtils shape code that rounds the same
    // corners, so a focus bitmap and its normal shape can share one style.
    object All : CornerStyle(DrawableUtils.ALL)
    object Left : CornerStyle(DrawableUtils.LEFT)
    object Right : CornerStyle(DrawableUtils.RIGHT)
    object Top : CornerStyle(DrawableUtils.TOP)
    object Bottom : CornerStyle(DrawableUtils.BOTTOM)
    object TopLeft : CornerStyle(DrawableUtils.LT)
    object BottomLeft : CornerStyle(DrawableUtils.LB)
    object TopRight : CornerStyle(DrawableUtils.RT)
    object BottomRight : CornerStyle(DrawableUtils.RB)
    object TopRightBottomLeft : CornerStyle(DrawableUtils.LB_RT)
}
