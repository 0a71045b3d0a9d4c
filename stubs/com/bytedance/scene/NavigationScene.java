// Stand-in for the scene library's NavigationScene: a stack of scenes in one activity container. push shows a new
// scene over the current one (which stops and hides), pop destroys the top one and brings back the one below;
// the top scene follows the activity's lifecycle.
package com.bytedance.scene;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class NavigationScene {
    private static final int CREATED = 0, STARTED = 1, RESUMED = 2, DESTROYED = -1;
    private final Activity activity;
    private final ViewGroup container;
    private final List<Scene> stack = new ArrayList<>();
    private int state = CREATED;

    public NavigationScene(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public Scene getCurrentScene() { return stack.isEmpty() ? null : stack.get(stack.size() - 1); }

    public void push(Scene scene) {
        if (state == DESTROYED) return;
        Scene top = getCurrentScene();
        if (top != null) {
            leave(top, CREATED);
            top.getView().setVisibility(View.GONE);
        }
        stack.add(scene);
        scene.dispatchCreate(activity, this, container);
        enter(scene, CREATED, state);
    }

    /** Destroys the top scene and shows the one below; the root scene stays. */
    public void pop() {
        if (state == DESTROYED || stack.size() <= 1) return;
        Scene top = stack.remove(stack.size() - 1);
        leave(top, CREATED);
        top.dispatchDestroy(container);
        Scene below = getCurrentScene();
        below.getView().setVisibility(View.VISIBLE);
        enter(below, CREATED, state);
    }

    /** Pops the top scene if there is one above the root; false when only the root is left. */
    public boolean onBackPressed() {
        if (stack.size() <= 1) return false;
        pop();
        return true;
    }

    void moveTo(int newState) {
        Scene top = getCurrentScene();
        if (newState == DESTROYED) {
            if (top != null) leave(top, CREATED);
            for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).dispatchDestroy(container);
            stack.clear();
        } else if (top != null) {
            if (newState > state) enter(top, state, newState); else leave(top, newState);
        }
        state = newState;
    }

    void start() { moveTo(STARTED); }
    void resume() { moveTo(RESUMED); }
    void pause() { moveTo(STARTED); }
    void stop() { moveTo(CREATED); }
    void destroy() { moveTo(DESTROYED); }

    /** Raises a scene from one state to a higher one. */
    private void enter(Scene scene, int from, int target) {
        if (from < STARTED && target >= STARTED) scene.dispatchStart();
        if (from < RESUMED && target >= RESUMED) scene.dispatchResume();
    }

    /** Lowers the top scene from the current state to the target state. */
    private void leave(Scene scene, int target) {
        if (state >= RESUMED && target < RESUMED) scene.dispatchPause();
        if (state >= STARTED && target < STARTED) scene.dispatchStop();
    }
}
