// Stand-in for the host's implementation of CastHostAbility: the plug-in settings the example host sets
// (setPluginSetting), the web events and cast start/end notices printed to standard output; the host has no engine
// factory or engine of its own. The example host registers it in ServiceManager under CastHostAbility.
package com.alvabex.tv.plugin.projectcast;

import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.ttvideoengine.TTVideoEngine;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostCastAbility implements CastHostAbility {
    private final Map<String, Object> settings = new ConcurrentHashMap<>();

    public void setPluginSetting(String key, Object value) { settings.put(key, value); }

    @Override public void initCastSinkBridge() { System.out.println("[Host] cast sink bridge ready"); }

    @Override
    public boolean sendEvent(String data) {
        System.out.println("[Host] web event " + data);
        return true;
    }

    @Override public Object getPluginSettings(String key) { return settings.get(key); }

    @Override public void notifyCastStart(int mode) { notifyCastStart(mode, null); }

    @Override public void notifyCastStart(int mode, JSONObject json) { System.out.println("[Host] cast start " + mode + " " + json); }

    @Override public void notifyCastEnd(int mode) { notifyCastEnd(mode, null); }

    @Override public void notifyCastEnd(int mode, JSONObject json) { System.out.println("[Host] cast end " + mode + " " + json); }

    @Override public IVideoEngineFactory getCastVideoEngineFactory() { return null; }

    @Override public TTVideoEngine getCurrentEngine() { return null; }
}
