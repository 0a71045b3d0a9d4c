// Stand-in for the host's base activity: the intent that opens the host's launcher activity without its splash.
package com.alvabex.hostcommon.proxy.common.activity;

import android.app.Activity;
import android.content.Intent;

public class AbsActivity {
    public static Intent getLaunchIntentForNoSplash(Activity activity) {
        if (activity == null) return null;
        return activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    }
}
