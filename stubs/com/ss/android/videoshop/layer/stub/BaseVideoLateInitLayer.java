// Stand-in for the player framework's lazily built layer (com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer):
// its views are built on the first initLayer() after register, from either creation hook.
package com.ss.android.videoshop.layer.stub;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.videoshop.layer.ILayerHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseVideoLateInitLayer extends BaseVideoLayer {
    private boolean initialized;

    public Map<View, RelativeLayout.LayoutParams> onCreateView(Context context) {
        return null;
    }

    @Override
    public void onRegister(ILayerHost host) {
        attachHost((BaseVideoLayerHost) host);
    }

    @Override
    public void onUnregister(ILayerHost host) {
        super.onUnregister(host);
        initialized = false;
    }

    /** Builds the views once per registration; does nothing while unregistered. */
    public void initLayer() {
        Context context = getContext();
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        addLayerViews(onCreateView(context, LayoutInflater.from(context)));
        Map<View, RelativeLayout.LayoutParams> views = onCreateView(context);
        if (views != null) {
            List<Pair<View, RelativeLayout.LayoutParams>> list = new ArrayList<>();
            for (Map.Entry<View, RelativeLayout.LayoutParams> entry : views.entrySet()) {
                list.add(new Pair<>(entry.getKey(), entry.getValue()));
            }
            addLayerViews(list);
        }
    }
}
