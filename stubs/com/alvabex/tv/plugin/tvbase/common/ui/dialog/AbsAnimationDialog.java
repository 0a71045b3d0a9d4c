// Stand-in for the host's animated dialog: a full-screen dialog built from getLayout(); init() runs once the
// content is set, and the animation view fades and scales in on show.
package com.alvabex.tv.plugin.tvbase.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class AbsAnimationDialog extends Dialog {
    public AbsAnimationDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    protected abstract int getLayout();

    protected abstract View getAnimationView();

    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        init();
    }

    @Override
    public void show() {
        super.show();
        View view = getAnimationView();
        if (view != null) {
            view.setAlpha(0f);
            view.setScaleX(0.9f);
            view.setScaleY(0.9f);
            view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }
}
