// Stand-in for the host's FocusedTextView: a text view that scrolls its text (marquee) while it is focused or
// selected.
package com.alvabex.tv.plugin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusedTextView extends TextView {
    public FocusedTextView(Context context) { this(context, null); }

    public FocusedTextView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public FocusedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }
}
