/*
 * Gives the plug-in's cloud-bind scene an activity to sit on. getSceneClass makes an empty Home
 * scene the root. showCloudBind builds the activity through Robolectric, sets it up and pushes the
 * scene that the registered CastAbility returns onto its navigation stack. ExampleHost's scene
 * command keeps the returned controller as its shown activity.
 */
package com.alvabex.tv.cast.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvabex.tv.plugin.projectcast.CastAbility;
import com.alvabex.tv.plugin.scene.TvBaseScene;
import com.alvabex.tv.plugin.scene.TvSceneActivity;
import com.bytedance.scene.Scene;
import com.jupiter.builddependencies.dependency.ServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A host screen: its own home scene, over which it pushes the plug-in's cloud-bind scene. */
public class HostActivity extends TvSceneActivity {
    @Override
    protected Class<? extends Scene> getSceneClass() {
        // Home is the root, so the pushed cloud-bind scene sits one level above it on the
        // navigation stack.
        return Home.class;
    }

    public static class Home extends TvBaseScene {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An empty FrameLayout, so Home itself draws nothing.
            return new FrameLayout(inflater.getContext());
        }
    }

    /** Opens the host screen and shows CastAbility.getCloudBindScene() on it. */
    public static ActivityController<HostActivity> showCloudBind() {
        // setup() runs create, start and resume before the push, so the scene goes onto a started
        // activity.
        ActivityController<HostActivity> screen = Robolectric.buildActivity(HostActivity.class).setup();
        screen.get().getmDelegate().getNavigationScene().push(ServiceManager.getService(CastAbility.class).getCloudBindScene());
        return screen;
    }
}
