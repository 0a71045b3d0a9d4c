// Stand-in for the host's base scene of TV screens.
package com.alvabex.tv.plugin.scene;

import com.bytedance.scene.Scene;

public abstract class TvBaseScene extends Scene {
}
