// Stand-in for a Mira (plug-in framework) plug-in record: package, version code, installed or not.
package com.bytedance.mira.plugin;

public class Plugin {
    public final String mPackageName;
    public final int mVersionCode;
    private final boolean installed;

    public Plugin(String packageName, int versionCode, boolean installed) {
        this.mPackageName = packageName;
        this.mVersionCode = versionCode;
        this.installed = installed;
    }

    public boolean isInstalled() { return installed; }
}
