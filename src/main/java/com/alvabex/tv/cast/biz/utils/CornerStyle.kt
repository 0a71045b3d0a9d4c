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
}
