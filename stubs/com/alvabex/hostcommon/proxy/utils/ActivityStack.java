// Stand-in for the host TV app's ActivityStack: the host's live activities in creation order and whether none is
// started. The example host calls register(application) once.
package com.alvabex.hostcommon.proxy.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static final List<Activity> stack = new ArrayList<>();
    private static int started;

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { stack.add(a); }
            @Override public void onActivityStarted(Activity a) { started++; }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { started--; }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { stack.remove(a); }
        });
    }

    public static List<Activity> getActivityStack() { return new ArrayList<>(stack); }

    public static boolean isAppBackGround() { return started <= 0; }
}
