// Stand-in for the old host's "mine" module service (registered by the host in ServiceManager).
package com.alvabex.tv.plugin.tvbase.modules.mine;

import android.content.Context;
import android.view.View;

public interface IMineService {
    View getMineFeedbackView(Context context);
}
