// Stand-in for the Lelink SDK's receiver (com.hpplay.sdk.sink.api.LelinkCast). Starting the receiver (action 4098)
// first needs the app key authorised by the Lelink licence server; this stand-in ALWAYS refuses that authorisation
// and contacts nothing: the server listener hears onAuthSDK(4, AUTH_REFUSED) and onError(4, ERROR_AUTH,
// AUTH_REFUSED), the authorisation callback hears onShowAuthCode, and no Lelink server runs. Options are kept as set:
// 65536 the device name, 65555 the server listener, 65586 the authorisation callback.
package com.hpplay.sdk.sink.api;

import android.content.Context;

import com.hpplay.sdk.sink.feature.IAuthCodeCallback;

import java.util.HashMap;
import java.util.Map;

public class LelinkCast {
    public static final int ACTION_START_SERVER = 4098;
    public static final int ACTION_STOP_SERVER = 4099;
    public static final int OPTION_DEVICE_NAME = 65536;
    public static final int OPTION_SERVER_LISTENER = 65555;
    public static final int OPTION_AUTH_CALLBACK = 65586;
    /** The service id the receiver reports under (the Lelink protocol). */
    public static final int SERVICE_ID = 4;
    /** onAuthSDK status and onError extra: the licence server refused the app key. */
    public static final int AUTH_REFUSED = -1;
    /** onError what: authorisation failed. */
    public static final int ERROR_AUTH = 1;

    private final String appId;
    private final String appKey;
    private final Map<Integer, Object> options = new HashMap<>();

    public LelinkCast(Context context, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public Object setOption(int option, Object... values) {
        Object value = values == null || values.length == 0 ? null : values[0];
        options.put(option, value);
        return value;
    }

    public Object getOption(int option, Object... values) {
        return options.get(option);
    }

    /** 4098 starts the receiver (refused, see above); 4099 stops it, and as none runs there is nothing to stop. */
    public void performAction(int action) {
        if (action == ACTION_START_SERVER) {
            authorise();
        }
    }

    /** The licence server's answer for this app key: always refused. */
    private void authorise() {
        String message = "app key " + appKey + " of app " + appId + " not authorised";
        Object listener = options.get(OPTION_SERVER_LISTENER);
        if (listener instanceof IServerListener) {
            ((IServerListener) listener).onAuthSDK(SERVICE_ID, AUTH_REFUSED);
            ((IServerListener) listener).onError(SERVICE_ID, ERROR_AUTH, AUTH_REFUSED);
        }
        Object authCallback = options.get(OPTION_AUTH_CALLBACK);
        if (authCallback instanceof IAuthCodeCallback) {
            ((IAuthCodeCallback) authCallback).onShowAuthCode(message, AUTH_REFUSED);
        }
    }
}
