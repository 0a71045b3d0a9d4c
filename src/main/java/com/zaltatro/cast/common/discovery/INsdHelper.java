package com.zaltatro.cast.common.discovery;

import com.zaltatro.cast.common.api.ILibraryLoader;

import java.util.Map;

/**
 * DNS-SD advertising and browsing. Types are given as "_name._tcp." (or without the last dot);
 * startDiscovery and registerService return an id that stopDiscovery and unregisterService take.
 */
public interface INsdHelper {
    void setLibraryLoader(ILibraryLoader libraryLoader);

    void setLogEnabled(boolean enableLog);

    void setNsdListener(NsdListener listener);

    void setDiscoveryTimeout(int timeout);

    String startDiscovery(String serviceType, String serviceName, NsdListener listener);

    void stopDiscovery(String id);

    String registerService(String serviceName, String serviceType, int port, Map<String, String> attrs,
                           NsdListener listener);

    void unregisterService(String id);

    int getNsdHelperType();
}
