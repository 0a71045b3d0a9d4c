// Stand-in for the old host's shared-preferences helper, over the host plug-in application's preferences.
package com.alvabex.tv.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvabex.tv.plugin.common.app.AbsPluginApplication;

public class SharedPrefHelper {
    private static final SharedPrefHelper INSTANCE = new SharedPrefHelper();

    public static SharedPrefHelper getInstance() { return INSTANCE; }

    private SharedPreferences prefs(String name) {
        return AbsPluginApplication.getInst().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getLong(String name, String key, long defaultValue) { return prefs(name).getLong(key, defaultValue); }

    public void putLong(String name, String key, long value) { prefs(name).edit().putLong(key, value).apply(); }
}
