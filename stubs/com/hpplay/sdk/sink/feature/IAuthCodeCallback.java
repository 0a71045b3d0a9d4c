// Stand-in for the Lelink SDK's authorisation callback (com.hpplay.sdk.sink.feature.IAuthCodeCallback).
package com.hpplay.sdk.sink.feature;

public interface IAuthCodeCallback {
    void onShowAuthCode(String message, int code);

    void onDismissAuthCode();
}
