// Stand-in for the scene library's Scene: a lightweight screen whose view is created into its activity's
// container by a NavigationScene, with lifecycle callbacks in order (onCreate, onCreateView, onViewCreated, onStart,
// onResume ... onPause, onStop, onDestroyView, onDestroy) and an android.arch Lifecycle that follows them.
package com.bytedance.scene;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class Scene implements LifecycleOwner {
    private final SceneLifecycle lifecycle = new SceneLifecycle(this);
    private Activity activity;
    private NavigationScene navigationScene;
    private View view;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onCreate(Bundle savedInstanceState) { }
    public void onViewCreated(View view, Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onDestroyView() { }
    public void onDestroy() { }

    public final Activity getActivity() { return activity; }

    public final Context getApplicationContext() { return activity == null ? null : activity.getApplicationContext(); }

    public final View getView() { return view; }

    public final NavigationScene getNavigationScene() { return navigationScene; }

    @Override
    public Lifecycle getLifecycle() { return lifecycle; }

    public final <T extends View> T findViewById(int id) { return view == null ? null : view.findViewById(id); }

    final void dispatchCreate(Activity activity, NavigationScene navigationScene, ViewGroup container) {
        this.activity = activity;
        this.navigationScene = navigationScene;
        // This stub always passes a null Bundle to onCreate, onCreateView and onViewCreated, so no
        // saved state ever reaches a scene, unlike the scene library, which can restore a scene's
        // saved state when the activity is recreated.
        onCreate(null);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        view = onCreateView(activity.getLayoutInflater(), container, null);
        container.addView(view);
        onViewCreated(view, null);
    }

    final void dispatchStart() {
        onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    final void dispatchResume() {
        onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    final void dispatchPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        onPause();
    }

    final void dispatchStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        onStop();
    }

    final void dispatchDestroy(ViewGroup container) {
        onDestroyView();
        container.removeView(view);
        view = null;
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        onDestroy();
    }
}
