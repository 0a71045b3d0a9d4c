// Stand-in for the host's CastHostAbility interface: what the cast plug-in asks of a new host (looked up in
// ServiceManager). HostCastAbility is the example host's implementation.
package com.alvabex.tv.plugin.projectcast;

import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.ttvideoengine.TTVideoEngine;

import org.json.JSONObject;

public interface CastHostAbility {
    void initCastSinkBridge();

    boolean sendEvent(String data);

    /** A plug-in setting: Integer, Long or String by key ("cast_config" is a JSON string); null when unset. */
    Object getPluginSettings(String key);

    void notifyCastStart(int mode);

    void notifyCastStart(int mode, JSONObject json);

    void notifyCastEnd(int mode);

    void notifyCastEnd(int mode, JSONObject json);

    IVideoEngineFactory getCastVideoEngineFactory();

    TTVideoEngine getCurrentEngine();
}
