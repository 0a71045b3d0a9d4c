// Stand-in for the utility library's UIUtils: unit conversion, visibility and layout-margin helpers.
package com.bytedance.common.utility;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UIUtils {
    /** Passed as a margin to updateLayoutMargin: keep that margin. */
    public static final int LAYOUT_PARAMS_KEEP_OLD = -3;

    public static float dip2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
    }

    /** Shows the text, or hides the view when the text is empty. */
    public static void setTxtAndAdjustVisible(TextView view, CharSequence text) {
        if (view == null) return;
        if (TextUtils.isEmpty(text)) {
            setViewVisibility(view, View.GONE);
        } else {
            view.setText(text);
            setViewVisibility(view, View.VISIBLE);
        }
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (left != LAYOUT_PARAMS_KEEP_OLD) lp.leftMargin = left;
        if (top != LAYOUT_PARAMS_KEEP_OLD) lp.topMargin = top;
        if (right != LAYOUT_PARAMS_KEEP_OLD) lp.rightMargin = right;
        if (bottom != LAYOUT_PARAMS_KEEP_OLD) lp.bottomMargin = bottom;
        view.setLayoutParams(lp);
    }
}
