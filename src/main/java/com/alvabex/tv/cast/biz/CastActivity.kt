/*
 * Hosts cast playback. About 100 ms after creation it can finish every entry of ActivityStack
 * except the last, then pushes a scene chosen by the play_type_key extra onto the navigation
 * scene. A later intent with a different play type stops live playback and swaps that scene, while
 * a repeated type is ignored. Back presses do nothing, restore is off, and destroy resets both
 * preloaders.
 */
package com.alvabex.tv.cast.biz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.scene.Scene
import com.alvabex.hostcommon.proxy.utils.ActivityStack
import com.alvabex.tv.cast.biz.live.CastLiveScene
import com.alvabex.tv.cast.biz.pre.LivePreloader
import com.alvabex.tv.cast.biz.pre.VideoPreloader
import com.alvabex.tv.cast.biz.utils.runOnMainDelayed
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.alvabex.tv.plugin.scene.TvSceneActivity

class CastActivity : TvSceneActivity() {

    override fun getSceneClass(): Class<out Scene> = CastScene::class.java

    /**
     * The value is 0 when the extra is missing. A value of 1 selects CastLiveScene and any other
     * value selects CastSceneFragment.
     */
    private var playType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playType = intent?.getIntExtra("play_type_key", 0) ?: 0
        runOnMainDelayed({
            if (CastFeatureFlags.isFinishHomeActivityInCast()) {
                val activityStack = ActivityStack.getActivityStack()
                val activityStackSize = activityStack.size
                // With a stack of 3, indices 0 and 1 are finished and only the last entry
                // survives. A single entry is left alone.
                if (activityStackSize >= 2) {
                    (0 until activityStackSize - 1).forEach { it ->
                        (activityStack.get(it) as Activity).finish()
                    }
                }
            }
            this.getCurrentScene()?.navigationScene?.push(createScene())
        }, 100)

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val playType = intent?.getIntExtra("play_type_key", 0) ?: 0
        // The field is updated before createScene, so the replacement scene matches the new type.
        if (playType != this.playType) {
            SinkVideoPlayerControllerProxy.stopLive()
            this.playType = playType
            this.getmDelegate()?.navigationScene?.apply {
                pop()
                push(createScene())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Overwriting the support fragment key with null means no saved fragment state is carried
        // into a recreated activity.
        if (CastSinkSettings.fixCastException && outState != null) {
            //清除已保存的fragment状态
            outState.putParcelable("android:support:fragments", null)
        }
    }

    protected override fun supportRestore(): Boolean {
        return false
    }

    /**
     * The empty body swallows the back key, so back does not close the activity.
     */
    override fun onBackPressed() {
    }


    private fun createScene(): Scene {
        return if (playType == 1) {
            CastLiveScene()
        } else {
            CastSceneFragment()
        }
    }


    companion object {}

    override fun onDestroy() {
        super.onDestroy()
        LivePreloader.reset()
        VideoPreloader.reset()
    }
}
