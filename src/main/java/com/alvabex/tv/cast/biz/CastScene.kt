/*
 * Supplies the scene class that CastActivity returns from getSceneClass. Its view is an empty
 * FrameLayout matching its parent in both directions, built from the container's context with no
 * inflated layout.
 */
package com.alvabex.tv.cast.biz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alvabex.tv.plugin.scene.TvBaseScene

class CastScene : TvBaseScene() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return FrameLayout(container.context).apply {
            this.layoutParams = layoutParams
        }
    }
}
