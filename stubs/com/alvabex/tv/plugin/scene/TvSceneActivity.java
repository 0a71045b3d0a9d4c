// Stand-in for the host's scene activity: a full-screen container hosting a NavigationScene whose root scene is
// an instance of getSceneClass(); the activity's lifecycle and back key go to the scenes.
package com.alvabex.tv.plugin.scene;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.scene.NavigationScene;
import com.bytedance.scene.Scene;
import com.bytedance.scene.SceneDelegate;

public abstract class TvSceneActivity extends Activity {
    private SceneDelegate mDelegate;

    protected abstract Class<? extends Scene> getSceneClass();

    /** Whether saved state is handed back on re-creation. */
    protected boolean supportRestore() { return true; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(supportRestore() ? savedInstanceState : null);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);
        mDelegate = new SceneDelegate(new NavigationScene(this, root));
        try {
            mDelegate.getNavigationScene().push(getSceneClass().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + getSceneClass(), e);
        }
    }

    public SceneDelegate getmDelegate() { return mDelegate; }

    public Scene getCurrentScene() { return mDelegate == null ? null : mDelegate.getNavigationScene().getCurrentScene(); }

    @Override protected void onStart() { super.onStart(); mDelegate.onStart(); }
    @Override protected void onResume() { super.onResume(); mDelegate.onResume(); }
    @Override protected void onPause() { mDelegate.onPause(); super.onPause(); }
    @Override protected void onStop() { mDelegate.onStop(); super.onStop(); }
    @Override protected void onDestroy() { mDelegate.onDestroy(); super.onDestroy(); }

    @Override
    protected void onSaveInstanceState(@android.support.annotation.Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (!mDelegate.onBackPressed()) super.onBackPressed();
    }
}
