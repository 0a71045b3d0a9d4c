package com.zaltatro.cast.common.discovery;

/**
 * Results of an INsdHelper: browse (found, resolved, lost), advertising (registered,
 * unregistered) and errors.
 */
public interface NsdListener {
    void onNsdServiceFound(NsdService service);

    void onNsdServiceLost(NsdService service);

    void onNsdServiceResolved(NsdService service);

    void onNsdRegistered(NsdService service);

    void onNsdUnRegistered(NsdService service);

    void onNsdDiscoveryFinished();

    void onNsdError(String errorMsg, int errorCode, String errorSource);
}
