/*
 * Dimmed, centred overlay inflated from the play-error layout. It starts hidden and is toggled
 * between VISIBLE and GONE by show() and hide().
 */
package com.alvabex.tv.cast.biz.layers.error;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.alvabex.tv.cast.R;

public class PlayErrorView extends LinearLayout implements View.OnClickListener, PlayErrorContract.PlayErrorListener {

    public PlayErrorView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.cast_layout_layer_play_error, this);
        setGravity(Gravity.CENTER);
        // The overlay stays hidden until show() is called.
        setVisibility(View.GONE);
        setBackgroundResource(R.color.black_80);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }
}
