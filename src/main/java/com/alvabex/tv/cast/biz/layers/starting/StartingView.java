/*
 * Builds the full-screen starting cover: a looping Lottie loader above a tip text that can carry a
 * count. The constructor prepares TickerHolder with this view's WeakHandler before initViews,
 * which builds the children in code or inflates a layout, depending on a settings flag. show and
 * hide switch visibility, start or stop the ticker and, unless lightweight, play or cancel the
 * animation; detaching releases the ticker. Messages reaching handleMsg with what 101010 and a
 * String payload rewrite the tip text.
 */
package com.alvabex.tv.cast.biz.layers.starting;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.ott.common.utils.WeakHandler;
import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.utils.TargetAppChecker;
import com.alvabex.tv.cast.biz.utils.TickerHolder;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.alvabex.tv.cast.settings.CastSinkSettings;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

public class StartingView extends LinearLayout implements WeakHandler.IHandler {
    private LottieAnimationView loadingView;
    private TextView tipText;
    /**
     * The handler is handed to TickerHolder, and its messages arrive in handleMsg.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * When true, show and hide leave the animation alone, so the loader is displayed without being
     * played.
     */
    private boolean lightweight;
    /**
     * Set by show and cleared by hide; it guards against repeated shows and is separate from the
     * view's visibility.
     */
    private boolean showing;

    public StartingView(Context context, boolean lightweight) {
        super(context);
        this.lightweight = lightweight;
        // initViews reads TickerHolder.getTickCount() for the first tip text, so the ticker is
        // prepared before it.
        TickerHolder.prepare(getContext(), handler);
        initViews();
    }

    /**
     * The layer argument is not used; construction goes through the two-argument constructor.
     */
    public StartingView(BaseVideoLayer videoLayer, Context context, boolean lightweight) {
        this(context, lightweight);
    }

    private void showView() {
        // The ticker has three states across the view's life: running while the view is shown,
        // stopped on hide, and released on detach.
        TickerHolder.start();
        showing = true;
        setVisibility(View.VISIBLE);
        setBackgroundResource(R.color.black_100);
        loadingView.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        if (!lightweight) {
            loadingView.playAnimation();
        }
    }

    public void show() {
        // Repeated show calls are no-ops, so the ticker is not started again and the animation does
        // not restart.
        if (isShowing()) {
            return;
        }
        showView();
    }

    boolean isShowing() {
        return showing;
    }

    /**
     * Unlike show, hide has no guard, so the ticker is stopped and the view set GONE even when it
     * is already hidden.
     */
    public void hide() {
        TickerHolder.stop();
        setVisibility(GONE);
        if (!lightweight) {
            loadingView.cancelAnimation();
        }
        showing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TickerHolder.release();
        // Cancelling only a running animation also covers lightweight views, whose animation is
        // never started.
        if (loadingView.isAnimating()) {
            loadingView.cancelAnimation();
        }
    }

    private void initViews() {
        // Both branches must assign loadingView and tipText, because the code below uses them
        // without null checks.
        if (CastSinkSettings.INSTANCE.getEnableCastStartOpt()) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            this.addView(container,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
            );
            container.setGravity(Gravity.CENTER);
            loadingView = new LottieAnimationView(getContext());
            loadingView.setVisibility(INVISIBLE);
            // In this branch the loader is a 90dp square, and the tip sits 6dp below it in 15sp
            // text.
            LinearLayout.LayoutParams loadParams = new LinearLayout.LayoutParams(CastHostUtils.dp(90.0F), CastHostUtils.dp(90.0F));
            container.addView(loadingView, loadParams);
            tipText = new TextView(getContext());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = CastHostUtils.dp(6.0F);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tipText.setTextColor(getContext().getResources().getColor(R.color.white_70));
            container.addView(tipText, textParams);
        } else {
            inflate(getContext(), R.layout.cast_layout_layer_video_cover, this);
            tipText = (TextView) findViewById(R.id.about_to_play);
            loadingView = (LottieAnimationView) findViewById(R.id.layout_content_lottie);
        }
        if (TargetAppChecker.isTargetApp()) {
            ViewGroup.LayoutParams loadingParams = loadingView.getLayoutParams();
            // The 45dp resize is skipped when the loader has no layout params; in the code-built
            // branch, addView has already given it some.
            if (loadingParams != null) {
                loadingParams.width = CastHostUtils.dp(45.0F);
                loadingParams.height = CastHostUtils.dp(45.0F);
                loadingView.setLayoutParams(loadingParams);
            }
            loadingView.setAnimation(R.raw.lottie_loading_white);
        } else {
            loadingView.setAnimation(R.raw.lottie_loading_white);
        }
        loadingView.loop(true);
        // A positive count is placed in front of the tip, e.g. 5 gives "5 " plus the string; zero
        // or less shows the plain string.
        long tickCount = TickerHolder.getTickCount();
        if (tickCount > 0) {
            tipText.setText(tickCount + " " + getResources().getString(R.string.about_to_play));
        } else {
            tipText.setText(getResources().getString(R.string.about_to_play));
        }
        setGravity(Gravity.CENTER);
        // The view starts hidden; only show makes it visible.
        setVisibility(GONE);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 101010:
                // The payload must be a String, because it is cast directly; e.g. "3" gives "3 "
                // followed by the about-to-play string.
                String count = (String) msg.obj;
                tipText.setText(count + " " + getResources().getString(R.string.about_to_play));
                break;
            default:
                break;
        }
    }
}
