// Stand-in for the Mira plug-in framework's facade: the plug-ins it knows (the newest version of each), as the
// example host declares them with setPlugin.
package com.bytedance.mira;

import com.bytedance.mira.plugin.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Mira {
    private static final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public static void setPlugin(String packageName, int versionCode, boolean installed) {
        plugins.put(packageName, new Plugin(packageName, versionCode, installed));
    }

    /** The plug-in record, or null when the host declared none. */
    public static Plugin getPlugin(String packageName) {
        return plugins.get(packageName);
    }

    public static boolean isPluginInstalled(String packageName) {
        Plugin plugin = plugins.get(packageName);
        return plugin != null && plugin.isInstalled();
    }
}
