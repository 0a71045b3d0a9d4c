/*
 * Fixes a closed set of background corner shapes. Each shape carries a distinct integer code, from
 * 0 to 9 in declaration order.
 */
package com.alvabex.tv.cast.bizpluginproxy.utils

/**
 * 圆角
 *
 */
sealed class CornerStyle(val style: Int) {
    /**
     * 正常背景
     */
    object SquareCornerStyle : CornerStyle(0)

    /**
     * 小圆角背景
     */
    object RoundSmallCornerStyle : CornerStyle(1)

    /**
     * 中等圆角
     */
    object RoundMediumCornerStyle : CornerStyle(2)

    /**
     * 大圆角
     */
    object RoundLargeCornerStyle : CornerStyle(3)

    /**
     * Code 4. Callers pass style as an Int, so only the number leaves this type.
     */
    object CircleCornerStyle : CornerStyle(4)

    /**
     * 上为圆角，下为直角
     */
    object TopRoundedCornerStyle : CornerStyle(5)

    /**
     * 上为直角，下为圆角
     */
    object BottomRoundedCornerStyle : CornerStyle(6)

    /**
     * 左为圆角，右为直角
     */
    object LeftRoundedCornerStyle : CornerStyle(7)

    /**
     * 左为直角，右为圆角
     */
    object RightRoundedCornerStyle : CornerStyle(8)

    /**
     * 药丸样式
     */
    object PillCornerStyle : CornerStyle(9)
}
