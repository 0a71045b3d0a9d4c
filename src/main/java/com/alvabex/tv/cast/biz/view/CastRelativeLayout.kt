package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.widget.RelativeLayout

/**
 * Root layout the play scenes build in code (with the cast-start optimisation on), holding the
 * media view or the live view over the plugin background.
 */
class CastRelativeLayout(context: Context) : RelativeLayout(context)
