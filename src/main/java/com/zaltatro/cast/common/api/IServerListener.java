package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ServerInfo;

/**
 * Server state of one protocol service (ids: 1 DLNA, 2 BDLink, 5 NSD). Both start forms and the
 * auth report have empty defaults, since each implementer handles only the ones its stack sends.
 */
public interface IServerListener {
    default void onStart(int serviceId) {
    }

    default void onStart(int serviceId, ServerInfo serverInfo) {
    }

    void onStop(int serviceId);

    void onError(int serviceId, int what, int extra);

    void onCast(int serviceId, CastInfo castInfo);

    default void onAuthSDK(int serviceId, int status) {
    }
}
