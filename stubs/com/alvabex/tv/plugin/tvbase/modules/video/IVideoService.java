// Stand-in for the old host's video module service (registered by the host in ServiceManager).
package com.alvabex.tv.plugin.tvbase.modules.video;

public interface IVideoService {
    boolean isInitTTEngineDataLoader();
}
