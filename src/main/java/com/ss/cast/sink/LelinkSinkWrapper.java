/*
 * Adapts the Lelink SDK's LelinkCast to the ICastSink interface. bindSdk must run first, because
 * it creates the LelinkCast that the server, option and listener methods forward to; before that
 * call, or after destroy, those methods do nothing or return null. Server and cast callbacks from
 * the SDK are copied into the common ServerInfo and CastInfo types, and onStart and onCast are
 * delivered through a MainThreadExecutor. Bind-info listeners registered through setOption action
 * 10000 are kept in this wrapper and told about auth codes the SDK reports.
 */
package com.ss.cast.sink;

import android.content.Context;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.MainThreadExecutor;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.api.IBindSdkInfoListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.LelinkCast;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;

import java.util.ArrayList;
import java.util.List;

public class LelinkSinkWrapper implements ICastSink {

    /**
     * Option key under which setAuthListener hands the SDK its IAuthCodeCallback.
     */
    private static final int LELINK_AUTH_CALLBACK_OPTION = 65586;

    private static final String TAG = "LelinkSinkWrapper";
    /**
     * Created by bindSdk and set to null by destroy; every forwarding method checks it for null,
     * so calls made before bindSdk or after destroy are dropped or return null.
     */
    private LelinkCast mLelinkCast;
    /**
     * Filled only by setOption action 10000 and read by the auth-code callback; nothing here
     * removes entries, so a listener added twice is notified twice.
     */
    List<IBindSdkInfoListener> mBindSdkInfoListenerList = new ArrayList<>();

    /**
     * Shared by the server and auth callbacks to hand results to listeners through execute.
     */
    MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    /**
     * The auth callback is set after construction because setAuthListener does nothing while
     * mLelinkCast is null; calling bindSdk again replaces the instance and registers the callback
     * on the new one.
     */
    @Override
    public void bindSdk(Context context, String appName, String appId, String appKey, IBindSdkListener listener) {
        mLelinkCast = new LelinkCast(context.getApplicationContext(), appId, appKey);
        setAuthListener();
    }

    /**
     * Option 65536 is set to the cloud string before action 4098 is performed, so the value is in
     * place when that action runs; both steps are skipped when there is no SDK instance.
     */
    @Override
    public void startServer(String cloud) {
        if (mLelinkCast != null) {
            mLelinkCast.setOption(65536, cloud);
            mLelinkCast.performAction(4098);
        }
    }

    /**
     * Performs action 4099 on the SDK instance, or nothing if there is none.
     */
    @Override
    public void stopServer() {
        if (mLelinkCast != null) {
            mLelinkCast.performAction(4099);
        }
    }

    /**
     * Only drops the reference; later calls then see null and do nothing until bindSdk runs again.
     */
    @Override
    public void destroy() {
        mLelinkCast = null;
    }

    /**
     * Registers an adapter with the SDK under option 65555; it is skipped when either the listener
     * or mLelinkCast is null, so it has to be called after bindSdk.
     */
    @Override
    public void setServerListener(final IServerListener serverListener) {
        if (serverListener != null && mLelinkCast != null) {
            mLelinkCast.setOption(65555, new com.hpplay.sdk.sink.api.IServerListener() {
                @Override
                public void onStart(final int serviceId, final ServerInfo serverInfo) {
                    // The log tolerates a null serverInfo, which the posted task reports as
                    // onError with what and extra both 0 instead of calling onStart.
                    Logger.d(TAG, "server started, devicename:" + (serverInfo != null ? serverInfo.deviceName : null)
                            + ", port:" + (serverInfo != null ? serverInfo.serverPort : null));
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (serverInfo == null) {
                                onError(serviceId, 0, 0);
                            } else {
                                // Each SDK field is copied one by one into the common type, but
                                // aliasName is always the fixed string LeLink rather than taken
                                // from the SDK.
                                com.zaltatro.cast.common.sink.ServerInfo castServerInfo = new com.zaltatro.cast.common.sink.ServerInfo();
                                castServerInfo.surfaceType = serverInfo.surfaceType;
                                castServerInfo.showFps = serverInfo.showFps;
                                castServerInfo.serviceStatus = serverInfo.serviceStatus;
                                castServerInfo.serverPort = serverInfo.serverPort;
                                castServerInfo.resolution = serverInfo.resolution;
                                castServerInfo.remotePort = serverInfo.remotePort;
                                castServerInfo.playerType = serverInfo.playerType;
                                castServerInfo.networkName = serverInfo.networkName;
                                castServerInfo.netDelay = serverInfo.netDelay;
                                castServerInfo.maxFps = serverInfo.maxFps;
                                castServerInfo.localPreemptModel = serverInfo.localPreemptModel;
                                castServerInfo.language = serverInfo.language;
                                castServerInfo.forceResetMirrorPlayer = serverInfo.forceResetMirrorPlayer;
                                castServerInfo.displayMode = serverInfo.displayMode;
                                castServerInfo.deviceName = serverInfo.deviceName;
                                castServerInfo.cloudPreemptModel = serverInfo.cloudPreemptModel;
                                castServerInfo.aliasName = "LeLink";
                                serverListener.onStart(serviceId, castServerInfo);
                            }
                        }
                    });
                }

                @Override
                public void onStop(int serviceId) {
                    Logger.d(TAG, "onStop, serviceId:" + serviceId);
                    // Unlike onStart and onCast, this callback and onError reach the listener
                    // synchronously on the SDK's calling thread.
                    serverListener.onStop(serviceId);
                }

                @Override
                public void onError(int serviceId, int what, int extra) {
                    Logger.d(TAG, "onError, serviceId:" + serviceId + ", what:" + what + ", extra:" + extra);
                    serverListener.onError(serviceId, what, extra);
                }

                // This auth event and the connect and disconnect events below are only logged and
                // never passed to the server listener.
                @Override
                public void onAuthSDK(int serviceId, int status) {
                    Logger.d(TAG, "onAuthSDK, id:" + serviceId + ", status:" + status);
                }

                @Override
                public void onCast(final int id, final CastInfo castInfo) {
                    Logger.d(TAG, "onCast, id:" + id + ", castType:" + castInfo.castType + ", infoType:" + castInfo.infoType);
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The SDK's CastInfo is modified in place, so the converted copy
                            // carries protocol 4 whatever the SDK reported.
                            castInfo.protocol = 4;
                            serverListener.onCast(id, conversionCastInfo(castInfo));
                        }
                    });
                }

                @Override
                public void onAuthConnect(int serviceId, String message, int code) {
                    Logger.d(TAG, "onAuthConnect, id:" + serviceId + "  " + message);
                }

                @Override
                public void onConnect(int serviceId, ClientInfo clientInfo) {
                    Logger.d(TAG, "onConnect, id:" + serviceId + "  " + clientInfo.toString());
                }

                @Override
                public void onDisconnect(int serviceId, ClientInfo clientInfo) {
                    Logger.d(TAG, "onDisconnect, id:" + serviceId + "  " + clientInfo.toString());
                }
            });
        }
    }

    /**
     * Options handled locally come first: cacheOption returns non-null only for options it
     * consumed, and every other option goes to the SDK, giving null when mLelinkCast is absent.
     * For example, setOption(10000, listener) stores the listener and never reaches the SDK, while
     * setOption(10000, "x") is forwarded.
     */
    @Override
    public Object setOption(int action, Object... objs) {
        Object cacheResult = cacheOption(action, objs);
        if (cacheResult != null) {
            return cacheResult;
        }
        if (mLelinkCast != null) {
            return mLelinkCast.setOption(action, objs);
        }
        return null;
    }

    /**
     * Returns a fresh non-null Object only as a marker that the option was consumed. Action 10000
     * reads objs[0], so it needs at least one argument; registration works even before bindSdk
     * because the list lives in this wrapper.
     */
    private Object cacheOption(int action, Object... objs) {
        switch (action) {
            case 10000:
                if (objs[0] instanceof IBindSdkInfoListener) {
                    mBindSdkInfoListenerList.add((IBindSdkInfoListener) objs[0]);
                    return new Object();
                }
        }
        return null;
    }

    /**
     * Forwards straight to the SDK with no local handling, returning null when there is no SDK
     * instance.
     */
    @Override
    public Object getOption(int action, Object... objs) {
        if (mLelinkCast != null) {
            return mLelinkCast.getOption(action, objs);
        }
        return null;
    }

    private void setAuthListener() {
        if (mLelinkCast == null) {
            return;
        }
        mLelinkCast.setOption(LELINK_AUTH_CALLBACK_OPTION, new IAuthCodeCallback() {
            @Override
            public void onShowAuthCode(final String message, final int code) {
                Logger.d(TAG, "onShowAuthCode code:" + code + ", message:" + message);
                Monitor.sendSinkEvent("LeLink_Auth_Info", "onShowAuthCode code:" + code + ", message:" + message);
                // The log and monitor event are sent for every auth code, but with no registered
                // listeners nothing is posted.
                if (mBindSdkInfoListenerList.isEmpty()) {
                    return;
                }
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "init lelink fail " + code + " for " + message);
                        Logger.d(TAG, "bind sdk info listener fail ERROR_AUTH_FAILURE list:" + mBindSdkInfoListenerList.size());
                        // Each registered listener gets onLelinkFail with the SDK's code and
                        // message and a null third argument.
                        for (IBindSdkInfoListener bindSdkInfoListener : mBindSdkInfoListenerList) {
                            bindSdkInfoListener.onLelinkFail(code, message, null);
                        }
                    }
                });
            }

            @Override
            public void onDismissAuthCode() {
                Monitor.sendSinkEvent("LeLink_Auth_Info", "onDismissAuthCode");
                Logger.d(TAG, "onDismissAuthCode ");
            }
        });
    }

    /**
     * A null input yields an empty CastInfo. connectID is derived rather than copied: a clientID
     * of abc becomes others_abc, and a null clientID becomes others_null through string
     * concatenation.
     */
    com.zaltatro.cast.common.sink.CastInfo conversionCastInfo(com.hpplay.sdk.sink.api.CastInfo lelinkCastInfo) {
        com.zaltatro.cast.common.sink.CastInfo castNimbleIoCastInfo = new com.zaltatro.cast.common.sink.CastInfo();
        if (lelinkCastInfo != null) {
            castNimbleIoCastInfo.sourceDeviceType = lelinkCastInfo.sourceDeviceType;
            castNimbleIoCastInfo.protocol = lelinkCastInfo.protocol;
            castNimbleIoCastInfo.mediaArtist = lelinkCastInfo.mediaArtist;
            castNimbleIoCastInfo.mediaAlbumUrl = lelinkCastInfo.mediaAlbumUrl;
            castNimbleIoCastInfo.mediaAlbum = lelinkCastInfo.mediaAlbum;
            castNimbleIoCastInfo.key = lelinkCastInfo.key;
            castNimbleIoCastInfo.handleInside = lelinkCastInfo.handleInside;
            castNimbleIoCastInfo.clientID = lelinkCastInfo.clientID;
            castNimbleIoCastInfo.castType = lelinkCastInfo.castType;
            castNimbleIoCastInfo.connectID = "others_" + lelinkCastInfo.clientID;
            castNimbleIoCastInfo.infoType = lelinkCastInfo.infoType;
            castNimbleIoCastInfo.url = lelinkCastInfo.url;
            castNimbleIoCastInfo.mediaTitle = lelinkCastInfo.mediaTitle;
            castNimbleIoCastInfo.mimeType = lelinkCastInfo.mimeType;
            // The nested start, stop and size blocks are copied only when present; otherwise this
            // method leaves those fields of the new object as created.
            if (lelinkCastInfo.startInfo != null) {
                com.zaltatro.cast.common.sink.CastInfo.StartInfo startInfo = new com.zaltatro.cast.common.sink.CastInfo.StartInfo();
                startInfo.width = lelinkCastInfo.startInfo.width;
                startInfo.type = lelinkCastInfo.startInfo.type;
                startInfo.height = lelinkCastInfo.startInfo.height;
                startInfo.frameRate = lelinkCastInfo.startInfo.frameRate;
                startInfo.bitRate = lelinkCastInfo.startInfo.bitRate;
                castNimbleIoCastInfo.startInfo = startInfo;
            }
            if (lelinkCastInfo.stopInfo != null) {
                com.zaltatro.cast.common.sink.CastInfo.StopInfo stopInfo = new com.zaltatro.cast.common.sink.CastInfo.StopInfo();
                stopInfo.stopReason = lelinkCastInfo.stopInfo.stopReason;
                stopInfo.stopDetail = lelinkCastInfo.stopInfo.stopDetail;
                castNimbleIoCastInfo.stopInfo = stopInfo;
            }
            if (lelinkCastInfo.sizeInfo != null) {
                com.zaltatro.cast.common.sink.CastInfo.SizeInfo sizeInfo = new com.zaltatro.cast.common.sink.CastInfo.SizeInfo();
                sizeInfo.width = lelinkCastInfo.sizeInfo.width;
                sizeInfo.height = lelinkCastInfo.sizeInfo.height;
                castNimbleIoCastInfo.sizeInfo = sizeInfo;
            }
        }

        return castNimbleIoCastInfo;
    }

    /**
     * A fixed string, returned whether or not bindSdk has run.
     */
    @Override
    public String getVersion() {
        return "6.0.28";
    }
}
