// Stand-in for the scene library's SceneDelegate: ties an activity to its NavigationScene and forwards the
// activity's lifecycle to it.
package com.bytedance.scene;

public final class SceneDelegate {
    private final NavigationScene navigationScene;

    public SceneDelegate(NavigationScene navigationScene) { this.navigationScene = navigationScene; }

    public NavigationScene getNavigationScene() { return navigationScene; }

    public void onStart() { navigationScene.start(); }
    public void onResume() { navigationScene.resume(); }
    public void onPause() { navigationScene.pause(); }
    public void onStop() { navigationScene.stop(); }
    public void onDestroy() { navigationScene.destroy(); }
    public boolean onBackPressed() { return navigationScene.onBackPressed(); }
}
