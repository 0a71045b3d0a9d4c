/*
 * A top bar view, inflated from a layout, holding a hint text with an inline icon. showTitle
 * rebuilds the hint on every call, then makes the bar visible; hide sets it GONE. updateHint
 * chooses a string and an icon from the live and menu flags. It then puts the scaled icon over the
 * first "X" in that string with an image span.
 */
package com.alvabex.tv.cast.biz.layers.title;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.alvabex.tv.cast.biz.view.ImageSpanWithMargin;

public class TitleView extends RelativeLayout {
    private TextView hintText;
    public TitleView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.cast_layout_layer_top_title, this);
        hintText = (TextView) findViewById(R.id.tip_menu_for_more);
        setBackgroundResource(R.drawable.bg_pop_top);
        // The bar starts hidden; only showTitle makes it visible.
        setVisibility(GONE);
    }

    public void showTitle(String title, boolean showMenuHint, boolean liveCast) {
        // The hint is rebuilt even when the bar is already visible, so a later event with new
        // flags still changes the text.
        updateHint(showMenuHint, liveCast);
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
    }

    private void updateHint(boolean showMenuHint, boolean liveCast) {
        String tips;
        Bitmap bm;
        // Live with menu hint uses the live menu string with the esc icon; live or not, no menu
        // hint uses the esc string and esc icon; only non-live with menu hint uses the menu icon.
        if (liveCast) {
            if (showMenuHint) {
                tips = getContext().getString(R.string.cast_top_right_title_menu_hint_for_live);
                bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cast_icon_esc);
            } else {
                tips = getContext().getString(R.string.cast_top_right_title_esc_hint);
                bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cast_icon_esc);
            }
        } else {
            if (showMenuHint) {
                tips = getContext().getString(R.string.cast_top_right_title_menu_hint);
                bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cast_icon_menu);
            } else {
                tips = getContext().getString(R.string.cast_top_right_title_esc_hint);
                bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.cast_icon_esc);
            }
        }
        SpannableString spannableString = new SpannableString(tips);
        String reference = "X";
        // Each hint string must contain "X": if it is at index 6, the span covers 6 to 7. With no
        // "X", start is -1 and the range passed to setSpan is invalid.
        int start = tips.indexOf(reference);
        int end = start + 1;
        // The icon is scaled to 20dp by 20dp, and the two 8dp values are passed to
        // ImageSpanWithMargin along with it.
        ImageSpanWithMargin span = new ImageSpanWithMargin(getContext(), ImageSpanWithMargin.scaleBitmap(bm, CastHostUtils.dp(20.0F), CastHostUtils.dp(20.0F)), CastHostUtils.dp(8.0F), CastHostUtils.dp(8.0F));
        spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintText.setText(spannableString);
    }

    public void hide() {
        if (getVisibility() == GONE) {
            return;
        }
        setVisibility(GONE);
    }
}
