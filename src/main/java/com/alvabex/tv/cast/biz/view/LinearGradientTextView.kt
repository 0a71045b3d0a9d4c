/*
 * Wraps the text present at inflation in one gradient span covering its whole length. Start
 * colour, end colour and direction come from the styled attributes; both colours default to white
 * and direction defaults to true.
 */
package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.TextView
import com.alvabex.tv.cast.R

class LinearGradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientTextView)
        val startColor = array.getColor(2, Color.WHITE)
        val endColor = array.getColor(0, Color.WHITE)
        val horizontal = array.getBoolean(1, true)
        array.recycle()
        val string = SpannableStringBuilder(text)
        val span = GradientTextSpan(startColor, endColor, horizontal)
        // Only text present when init runs gets the span; text passed to setText later replaces
        // this builder and is not wrapped.
        string.setSpan(span, 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(string, TextView.BufferType.SPANNABLE)
    }
}
