/*
 * Adapts the common ICastSink API onto a BDLinkSink instance. Each call is forwarded, and data is
 * converted between the common types (ServiceInfo, ServerInfo, ClientInfo) and BDLinkServiceInfo
 * by copying fields one by one. No listener that is passed in reaches bdLinkSink directly. Each
 * one is wrapped in an adapter that logs the callback and relays it, mostly through
 * mainThreadExecutor, except server start events, which go through mHandler on the Dispatcher's
 * looper. Callbacks that must return a value (reverse control queries, browse data, sync
 * messages), and preemption, run synchronously on whichever thread bdLinkSink calls from.
 * Lifecycle calls such as startServer, stopServer and the SSDP calls pass straight through.
 */
package com.zaltatro.link.sink.impl;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.MainThreadExecutor;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.zaltatro.link.sink.api.BDLinkServiceInfo;
import com.zaltatro.link.sink.api.BDLinkSink;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no listener fields. Every setter builds a fresh anonymous adapter that captures the given
 * listener and registers it with bdLinkSink, so the only state held here is the sink, the executor
 * and the handler.
 */
public class BDLinkSinkWrapper implements ICastSink {
    private static final String TAG = "BDLinkSinkWrapper";

    /**
     * Receives most relayed callbacks. Each one is wrapped in a Runnable, so the listener runs
     * from this executor rather than on the thread bdLinkSink reported from.
     */
    MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    /**
     * Created eagerly with the wrapper, so every forwarding method assumes it exists and never
     * checks it for null.
     */
    private BDLinkSink bdLinkSink = new BDLinkSink();

    /**
     * Binds to the Dispatcher's looper at construction, so that looper must already be available
     * when this wrapper is created. onStart relays are posted here and destroy clears it.
     */
    Handler mHandler = new Handler(Dispatcher.getInstance().getByteCastThreadLooper());

    @Override
    public void bindSdk(Context context, String appId, String appKey, String appSecret, IBindSdkListener listener) {
        bdLinkSink.bindSdk(context);
    }

    @Override
    public void setPrivateChannel(String key) {
        bdLinkSink.setPrivateChannel(key);
    }

    @Override
    public void startServer(String name) {
        bdLinkSink.startServer(name);
    }

    @Override
    public void stopServer() {
        bdLinkSink.stopServer();
    }

    /**
     * Removes every message and Runnable still queued on mHandler, so an onStart relay that was
     * posted but has not yet run is never delivered after destroy. Work already handed to
     * mainThreadExecutor is not touched here.
     */
    @Override
    public void destroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Copies the five routing fields (name, ip, port, types, protocols) into a new
     * BDLinkServiceInfo and sends key as the message. serviceInfo must be non-null because its
     * fields are read directly. bdLinkSink's success or failure is relayed through
     * mainThreadExecutor, and it is dropped when listener is null.
     */
    @Override
    public void send(ServiceInfo serviceInfo, String key, ISendResultListener listener) {
        BDLinkServiceInfo bdLinkServiceInfo = new BDLinkServiceInfo();
        bdLinkServiceInfo.name = serviceInfo.name;
        bdLinkServiceInfo.ip = serviceInfo.ip;
        bdLinkServiceInfo.port = serviceInfo.port;
        bdLinkServiceInfo.types = serviceInfo.types;
        bdLinkServiceInfo.protocols = serviceInfo.protocols;
        bdLinkSink.send(bdLinkServiceInfo, key, new ISendResultListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(errorCode, msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same five-field copy as send, but the calling thread waits for bdLinkSink's reply,
     * which is returned unchanged.
     */
    @Override
    public String sendSync(ServiceInfo serviceInfo, String key) {
        BDLinkServiceInfo bdLinkServiceInfo = new BDLinkServiceInfo();
        bdLinkServiceInfo.name = serviceInfo.name;
        bdLinkServiceInfo.ip = serviceInfo.ip;
        bdLinkServiceInfo.port = serviceInfo.port;
        bdLinkServiceInfo.types = serviceInfo.types;
        bdLinkServiceInfo.protocols = serviceInfo.protocols;
        return bdLinkSink.sendSync(bdLinkServiceInfo, key);
    }

    /**
     * Builds a fresh ServiceInfo with the same five fields for each registered BDLinkServiceInfo.
     * A null list from bdLinkSink yields null and an empty list yields an empty list, so callers
     * must handle both.
     */
    @Override
    public List<ServiceInfo> getRegisterList() {
        List<ServiceInfo> serviceInfoList = new ArrayList<>();
        List<BDLinkServiceInfo> registerList = bdLinkSink.getRegisterList();
        if (registerList == null) {
            return null;
        }
        for (BDLinkServiceInfo registerItem : registerList) {
            ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.name = registerItem.name;
            serviceInfo.ip = registerItem.ip;
            serviceInfo.port = registerItem.port;
            serviceInfo.types = registerItem.types;
            serviceInfo.protocols = registerItem.protocols;
            serviceInfoList.add(serviceInfo);
        }
        return serviceInfoList;
    }

    @Override
    public void setDebugMode(boolean enable) {
        bdLinkSink.setDebugMode(enable);
    }

    /**
     * Registers an adapter that logs each server event before relaying it to listener. onStart is
     * posted to mHandler, while onStop, onError and onCast go through mainThreadExecutor. With a
     * null listener, every event is logged and then dropped.
     */
    @Override
    public void setServerListener(IServerListener listener) {
        bdLinkSink.setServerListener(new IServerListener() {
            @Override
            public void onAuthSDK(int authType, int authResult) {

            }

            @Override
            public void onStart(int ip, ServerInfo serverInfo) {
                Logger.d(TAG, "onStart id:" + ip + ", serviceInfo:" + serverInfo);
                // Posting needs both listener and mHandler. The serverInfo null check happens
                // later, inside the Runnable, so a null info is still posted and then discarded
                // without reaching listener.
                if (listener != null && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (serverInfo == null) {
                                return;
                            }

                            // A new ServerInfo is built instead of forwarding serverInfo. Any
                            // field not copied below keeps its ServerInfo default in ccsInfo.
                            ServerInfo ccsInfo = new ServerInfo();
                            ccsInfo.surfaceType = serverInfo.surfaceType;
                            ccsInfo.showFps = serverInfo.showFps;
                            ccsInfo.serviceStatus = serverInfo.serviceStatus;
                            ccsInfo.serverPort = serverInfo.serverPort;
                            ccsInfo.resolution = serverInfo.resolution;
                            ccsInfo.remotePort = serverInfo.remotePort;
                            ccsInfo.playerType = serverInfo.playerType;
                            ccsInfo.networkName = serverInfo.networkName;
                            ccsInfo.netDelay = serverInfo.netDelay;
                            ccsInfo.maxFps = serverInfo.maxFps;
                            ccsInfo.localPreemptModel = serverInfo.localPreemptModel;
                            ccsInfo.language = serverInfo.language;
                            ccsInfo.forceResetMirrorPlayer = serverInfo.forceResetMirrorPlayer;
                            ccsInfo.displayMode = serverInfo.displayMode;
                            ccsInfo.deviceName = serverInfo.deviceName;
                            ccsInfo.cloudPreemptModel = serverInfo.cloudPreemptModel;
                            // Always overwritten with the fixed tag BDLink, the same tag
                            // setPreemptListener passes as the preempt source.
                            ccsInfo.aliasName = "BDLink";

                            listener.onStart(ip, ccsInfo);
                        }
                    });
                }
            }

            @Override
            public void onStop(int serviceId) {
                Logger.d(TAG, "onStop serviceId:" + serviceId);
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStop(serviceId);
                        }
                    });
                }
            }

            @Override
            public void onError(int id, int playerType, int errorCode) {
                Logger.d(TAG, "onError id:" + id + ", what:" + playerType + ", extra:" + errorCode);
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(id, playerType, errorCode);
                        }
                    });
                }
            }

            @Override
            public void onCast(int id, CastInfo castInfo) {
                Logger.d(TAG, "onCast clientId:" + id + ",CastInfo:" + castInfo);
                if (listener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the executor's side. It mutates the incoming castInfo in
                            // place, setting protocol to 2, before conversion, so the object
                            // bdLinkSink handed over carries that value afterwards.
                            castInfo.protocol = 2;
                            listener.onCast(id, com.zaltatro.cast.common.Utils.conversionCastInfo(castInfo));
                        }
                    });
                }
            }
        });
    }

    /**
     * Wraps actionListener so that each playback command (set URL, play, pause, stop, seek,
     * absolute and stepped volume, speed) is logged and relayed via mainThreadExecutor. With a
     * null actionListener, every command is ignored and nothing is logged.
     */
    @Override
    public void setActionListener(IActionListener actionListener) {
        bdLinkSink.setActionListener(new IActionListener() {
            @Override
            public void onSetUrlSuccess(CastInfo castInfo) {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onSetUrlSuccess castInfo:" + castInfo);
                            // Tags castInfo in place with protocol 2 before conversion, the same
                            // way as onCast in the server listener.
                            castInfo.protocol = 2;
                            actionListener.onSetUrlSuccess(com.zaltatro.cast.common.Utils.conversionCastInfo(castInfo));
                        }
                    });
                }
            }

            @Override
            public void onPlay(float speed) {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onPlay speed:" + speed);
                            actionListener.onPlay(speed);
                        }
                    });
                }
            }

            @Override
            public void onPause() {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onPause");
                            actionListener.onPause();
                        }
                    });
                }
            }

            @Override
            public void onStop() {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onStop");
                            actionListener.onStop();
                        }
                    });
                }
            }

            @Override
            public void onSeek(long position, int skipFrames) {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onSeek position:" + position + ", tag:" + skipFrames);
                            actionListener.onSeek(position, skipFrames);
                        }
                    });
                }
            }

            @Override
            public void onVolume(int desiredVolume) {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onVolume desiredVolume:" + desiredVolume);
                            actionListener.onVolume(desiredVolume);
                        }
                    });
                }
            }

            // Stepped volume commands carry no amount, so they are relayed without arguments and
            // the size of the step is left to actionListener.
            @Override
            public void onAddVolume() {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "addVolume");
                            actionListener.onAddVolume();
                        }
                    });
                }
            }

            @Override
            public void onSubVolume() {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "subVolume");
                            actionListener.onSubVolume();
                        }
                    });
                }
            }

            @Override
            public void onSpeed(float speed) {
                if (actionListener != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "onSpeed:" + speed);
                            actionListener.onSpeed(speed);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null reverseControl returns before anything is registered with bdLinkSink. Otherwise the
     * three state queries run synchronously on bdLinkSink's calling thread, because they must
     * return a value and cannot be posted.
     */
    @Override
    public void setReverseControl(final IReverseControl reverseControl) {
        if (reverseControl == null) {
            return;
        }
        bdLinkSink.setReverseControl(new IReverseControl() {
            @Override
            public String getPlayState() {
                return reverseControl.getPlayState();
            }

            @Override
            public long getDuration() {
                return reverseControl.getDuration();
            }

            @Override
            public long getCurrentPosition() {
                return reverseControl.getCurrentPosition();
            }
        });
    }

    /**
     * Unlike the other relays, onPreempt runs synchronously on the thread bdLinkSink calls from.
     * The client is copied into a new ClientInfo and reported with the source tag BDLink. With a
     * null preemptListener the event is ignored.
     */
    @Override
    public void setPreemptListener(IPreemptListener preemptListener) {
        bdLinkSink.setPreemptListener(new IPreemptListener() {
            @Override
            public void onPreempt(ClientInfo clientInfo) {
                if (preemptListener != null) {
                    ClientInfo ccsClientInfo = new ClientInfo();
                    ccsClientInfo.clientID = clientInfo.clientID;
                    ccsClientInfo.icon = clientInfo.icon;
                    ccsClientInfo.mirrorSourceType = clientInfo.mirrorSourceType;
                    ccsClientInfo.name = clientInfo.name;
                    ccsClientInfo.sourceType = clientInfo.sourceType;
                    ccsClientInfo.ip = clientInfo.ip;
                    preemptListener.onPreempt("BDLink", ccsClientInfo);
                }
            }
        });
    }

    /**
     * Adapts bdLinkSink's own message listener type to the common one. An asynchronous message is
     * dropped when its sender info is null, no listener was given, or content is null or empty.
     * Otherwise it is relayed via mainThreadExecutor with the sender copied into a ServiceInfo.
     */
    @Override
    public void setMessageListener(IMessageListener listener) {
        bdLinkSink.setMessageListener(new com.zaltatro.link.sink.api.IMessageListener() {
            @Override
            public void onMessage(BDLinkServiceInfo bdLinkServiceInfo, String content) {
                if (bdLinkServiceInfo == null || listener == null || TextUtils.isEmpty(content)) {
                    return;
                }

                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceInfo serviceInfo = new ServiceInfo();
                        serviceInfo.ip = bdLinkServiceInfo.ip;
                        serviceInfo.name = bdLinkServiceInfo.name;
                        serviceInfo.port = bdLinkServiceInfo.port;
                        serviceInfo.types = bdLinkServiceInfo.types;
                        serviceInfo.protocols = bdLinkServiceInfo.protocols;
                        listener.onMessage(serviceInfo, content);
                    }
                });
            }

            // Runs on bdLinkSink's thread and returns the listener's reply directly. With no
            // listener it answers with an empty string.
            @Override
            public String onMessageSync(String content) {
                if (listener != null) {
                    return listener.onMessageSync(content);
                }
                return "";
            }
        });
    }

    /**
     * getBrowseData is answered synchronously by listener on bdLinkSink's calling thread, and its
     * return value is passed back unchanged.
     */
    @Override
    public void setBrowseDataListener(IBrowseDataListener listener) {
        bdLinkSink.setBrowseDataListener(new IBrowseDataListener() {
            @Override
            public String getBrowseData() {
                return listener.getBrowseData();
            }
        });
    }

    /**
     * Copies only ip and port from bdLinkSink's service info, so name, types and protocols keep
     * their ServiceInfo defaults. bdlinkVersion gets the same fixed string that getVersion
     * returns. A null from bdLinkSink gives null.
     */
    @Override
    public ServiceInfo getServiceInfo() {
        BDLinkServiceInfo bdLinkServiceInfo = bdLinkSink.getServiceInfo();
        if (bdLinkServiceInfo == null) {
            return null;
        }
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.ip = bdLinkServiceInfo.ip;
        serviceInfo.port = bdLinkServiceInfo.port;
        serviceInfo.bdlinkVersion = "2.1.7.1005-tdx";
        return serviceInfo;
    }

    @Override
    public Object setOption(int key, Object... value) {
        return null;
    }

    @Override
    public void setMultipleCast(boolean isMultipleCast) {
        bdLinkSink.setMultipleCast(isMultipleCast);
    }

    /**
     * Per-client variant of setReverseControl, and a null control registers nothing. Each callback
     * first rejects a null or empty clientId: the numeric queries then answer -1, getPlayState
     * answers an empty string, and commands are ignored. Queries run synchronously, while commands
     * are logged and relayed via mainThreadExecutor.
     */
    @Override
    public void setMultipleReverseControl(final IMultipleReverseControl multipleReverseControl) {
        if (multipleReverseControl == null) {
            return;
        }
        bdLinkSink.setMultipleReverseControl(new IMultipleReverseControl() {
            @Override
            public int getDuration(final String clientId) {
                // Example: getDuration("") returns -1 without consulting multipleReverseControl,
                // while getDuration("a") returns whatever multipleReverseControl reports for "a".
                if (TextUtils.isEmpty(clientId)) {
                    return -1;
                }
                return multipleReverseControl.getDuration(clientId);
            }

            @Override
            public int getCurrentPosition(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return -1;
                }
                return multipleReverseControl.getCurrentPosition(clientId);
            }

            @Override
            public int getVolume(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return -1;
                }
                return multipleReverseControl.getVolume(clientId);
            }

            @Override
            public String getPlayState(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return "";
                }
                return multipleReverseControl.getPlayState(clientId);
            }

            // clientId and the command arguments are final, so the posted Runnable can still read
            // them after this method has returned to bdLinkSink.
            @Override
            public void onPlay(final String clientId, final float speed) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onPlay clientId:" + clientId + " speed:" + speed);
                            multipleReverseControl.onPlay(clientId, speed);
                        }
                    });
                }
            }

            @Override
            public void onPause(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onPause clientId:" + clientId);
                            multipleReverseControl.onPause(clientId);
                        }
                    });
                }
            }

            @Override
            public void onStop(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onStop clientId:" + clientId);
                            multipleReverseControl.onStop(clientId);
                        }
                    });
                }
            }

            @Override
            public void onSeek(final String clientId, final long position, final int skipFrames) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onSeek clientId:" + clientId + ", position:" + position);
                            multipleReverseControl.onSeek(clientId, position, skipFrames);
                        }
                    });
                }
            }

            @Override
            public void onVolume(final String clientId, final int desiredVolume) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onVolume clientId:" + clientId + ", desiredVolume:" + desiredVolume);
                            multipleReverseControl.onVolume(clientId, desiredVolume);
                        }
                    });
                }
            }

            @Override
            public void onAddVolume(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onAddVolume clientId:" + clientId);
                            multipleReverseControl.onAddVolume(clientId);
                        }
                    });
                }
            }

            @Override
            public void onSubVolume(final String clientId) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onSubVolume clientId:" + clientId);
                            multipleReverseControl.onSubVolume(clientId);
                        }
                    });
                }
            }

            @Override
            public void onSpeed(final String clientId, final float speed) {
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                if (multipleReverseControl != null) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Logger.d(TAG, "Multiple onSpeed clientId:" + clientId + ", speed:" + speed);
                            multipleReverseControl.onSpeed(clientId, speed);
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the six client fields into a fresh ClientInfo before passing it down, so bdLinkSink
     * receives a separate object from the caller's. clientInfo must be non-null because its fields
     * are read directly.
     */
    @Override
    public void notifyPreempt(boolean isPreempt, ClientInfo clientInfo) {
        ClientInfo temp = new ClientInfo();
        temp.clientID = clientInfo.clientID;
        temp.name = clientInfo.name;
        temp.icon = clientInfo.icon;
        temp.sourceType = clientInfo.sourceType;
        temp.mirrorSourceType = clientInfo.mirrorSourceType;
        temp.ip = clientInfo.ip;
        bdLinkSink.notifyPreempt(isPreempt, temp);
    }

    /**
     * SSDP discovery has its own start, stop and channel calls, separate from startServer,
     * stopServer and setPrivateChannel. All three pass straight through to bdLinkSink.
     */
    @Override
    public void startSsdpServer(String serverName) {
        bdLinkSink.startSsdpServer(serverName);
    }

    @Override
    public void stopSsdpServer() {
        bdLinkSink.stopSsdpServer();
    }

    @Override
    public void setSsdpPrivateChannel(String channel) {
        bdLinkSink.setSsdpPrivateChannel(channel);
    }

    /**
     * Returns a fixed string, the same one getServiceInfo writes into bdlinkVersion, so a change
     * to one must be made in both.
     */
    @Override
    public String getVersion() {
        return "2.1.7.1005-tdx";
    }

}
