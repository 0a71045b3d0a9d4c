package com.alvabex.tv.cast.biz.view

/**
 * Root layout of the play scenes: a RelativeLayout that gives the focus back to the child that
 * last held it.
 */
typealias CastRelativeLayout = com.alvabex.tv.cast.biz.layers.progress.PauseRelativeLayout
