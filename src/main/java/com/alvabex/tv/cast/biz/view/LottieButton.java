/*
 * A CommonButton that holds a Lottie animation view as its child and pauses or resumes the
 * animation as the button leaves or joins a window.
 */
package com.alvabex.tv.cast.biz.view;

import android.content.Context;

import com.airbnb.lottie.LottieAnimationView;
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy;

/**
 * 带lottie动画的按钮，附着/脱离窗口时恢复/暂停动画
 */
public final class LottieButton extends CommonButton {
    /**
     * Created and added as a child in the constructor, so it is already set when attach, detach or
     * setAnimation run.
     */
    private LottieAnimationView lottieView;

    @Override
    protected void onDetachedFromWindow() {
        // On devices that isLowerDevice reports as lower-end, the animation is neither paused on
        // detach nor resumed on attach.
        if(!PlayerSettingsProxy.INSTANCE.isLowerDevice()) {
            lottieView.pauseAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        if(!PlayerSettingsProxy.INSTANCE.isLowerDevice()) {
            lottieView.resumeAnimation();
        }
        super.onAttachedToWindow();
    }

    public final void setAnimation(int rawRes){
        lottieView.setAnimation(rawRes);
    }

    protected LottieButton(Context context) {
        super(context);
        lottieView = new LottieAnimationView(context);
        addView(lottieView);
    }
}
