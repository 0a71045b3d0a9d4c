/*
 * Decides which engine factory and which current engine the cast player uses. The host ability
 * proxy is preferred when its service is available. The local CastVideoEngineFactory singleton is
 * used when the service is unavailable, when the proxy returns null, or when the proxy throws.
 * Each decision can show a short debug toast with the reason.
 */
package com.alvabex.tv.cast.biz.engine;

import android.content.Context;
import android.widget.Toast;

import com.alvabex.hostcommon.proxy.utils.DebugUtils;
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy;
import com.alvabex.tv.cast.settings.CastSinkSettings;
import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.ttvideoengine.TTVideoEngine;

import java.lang.ref.WeakReference;

public class VideoEngineProvider {

    /**
     * Never returns null from its own fallback paths. Each failure case, including any Throwable
     * from the proxy, ends with the local factory singleton.
     */
    public static IVideoEngineFactory createEngineFactory(Context context) {
        IVideoEngineFactory videoEngineFactory;
        try {
            if (CastHostAbilityProxy.instance.isServiceAvailable()) {
                videoEngineFactory = CastHostAbilityProxy.instance.getCastVideoEngineFactory();
                if (videoEngineFactory == null) {
                    showEngineToast(context, false, "factory == null");
                    videoEngineFactory = CastVideoEngineFactory.getInstance();
                } else {
                    showEngineToast(context, true, "");
                }

            } else {
                showEngineToast(context, false, "ability != null");
                videoEngineFactory = CastVideoEngineFactory.getInstance();
            }
        } catch (Throwable e) {
            showEngineToast(context, false, "has Throwable " + e.toString());
            videoEngineFactory = CastVideoEngineFactory.getInstance();
        }
        return videoEngineFactory;

    }

    /**
     * Shows a toast only when the debug-toast setting or debug mode is on and a context is given.
     * A null context silently skips it.
     */
    private static void showEngineToast(Context context, boolean used, String reaseon) {
        if (CastSinkSettings.INSTANCE.getShowDebugToast() || DebugUtils.isDebugMode()) {
            if (context != null) {
                Toast.makeText(context, "use new engine: "+used +" rease: "+reaseon,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Can return null. The fallback reads the local factory's weak lastEngineRef, which is null
     * before any engine is created and empty once the engine has been collected.
     */
    public static TTVideoEngine getCurrentEngine(Context context) {
        TTVideoEngine engine;
        try {
            if (CastHostAbilityProxy.instance.isServiceAvailable()) {
                engine = CastHostAbilityProxy.instance.getCurrentEngine();
                if (engine == null) {
                    showEngineToast(context, false, "factory == null");
                    WeakReference<TTVideoEngine> lastEngineRef =
                            CastVideoEngineFactory.getInstance().lastEngineRef;
                    engine = lastEngineRef == null ? null : lastEngineRef.get();
                } else {
                    showEngineToast(context, true, "");
                }

            } else {
                showEngineToast(context, false, "ability != null");
                WeakReference<TTVideoEngine> lastEngineRef =
                        CastVideoEngineFactory.getInstance().lastEngineRef;
                engine = lastEngineRef == null ? null : lastEngineRef.get();
            }
        } catch (Throwable e) {
            // In the exception path the engine is looked up before the toast, so the returned
            // value does not depend on the toast succeeding.
            WeakReference<TTVideoEngine> lastEngineRef =
                    CastVideoEngineFactory.getInstance().lastEngineRef;
            engine = lastEngineRef == null ? null : lastEngineRef.get();
            showEngineToast(context, false, "has Throwable " + e.toString());
        }
        return engine;
    }
}
