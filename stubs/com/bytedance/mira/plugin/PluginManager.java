// Stand-in for Mira's PluginManager: the version of each plug-in currently loaded, as the example host declares
// it with setPlugin (Mira.getPlugin may report a newer, pending one).
package com.bytedance.mira.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    public static PluginManager getInstance() { return INSTANCE; }

    public void setPlugin(String packageName, int versionCode) {
        plugins.put(packageName, new Plugin(packageName, versionCode, true));
    }

    public Plugin getPlugin(String packageName) { return plugins.get(packageName); }
}
