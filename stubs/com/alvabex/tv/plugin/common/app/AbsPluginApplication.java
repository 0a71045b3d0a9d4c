// Stand-in for the host plug-in's (com.alvabex.tv.plugin) Application: a context and the plug-in's version code.
// The example host creates it with install(base, pluginVersionCode).
package com.alvabex.tv.plugin.common.app;

import android.app.Application;
import android.content.Context;

public class AbsPluginApplication extends Application {
    private static AbsPluginApplication inst;
    private final int pluginVersionCode;

    private AbsPluginApplication(Context base, int pluginVersionCode) {
        attachBaseContext(base);
        this.pluginVersionCode = pluginVersionCode;
    }

    public static void install(Context base, int pluginVersionCode) {
        inst = new AbsPluginApplication(base, pluginVersionCode);
    }

    public static AbsPluginApplication getInst() { return inst; }

    public int getPluginVersionCode() { return pluginVersionCode; }
}
