/*
 * Adapts a DLNASink to the ICastSink contract. Configuration calls pass straight through to the
 * sink. Each listener or control handed in is wrapped in an adapter that is registered with the
 * sink; the adapters convert or copy the sink's objects, tag cast info with protocol 1, and post
 * most callbacks to the main thread through one shared MainThreadExecutor. Queries such as play
 * state, duration and position are answered on the calling thread because their results are
 * returned directly. getMultipleActiveControl exposes the sink's ActionControl for per-client
 * commands.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.MainThreadExecutor;
import com.zaltatro.cast.common.Utils;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.cast.linkcommon.cybergarage.util.Debug;
import com.zaltatro.dlna.sink.api.DLNASink;

public class BDDLNASinkWrapper implements ICastSink {
    /**
     * Content-type codes handed to listeners: onSetUrlSuccess maps the sink's 101 to 104 onto 1,
     * 0, 2 and 3, the values of AUDIO, VIDEO, IMAGE and ARTICLE.
     */
    private static final int ARTICLE = 3;
    private static final int AUDIO = 1;
    private static final int IMAGE = 2;
    private static final String TAG = "BDDLNASinkWrapper";
    private static final int VIDEO = 0;
    /**
     * Assigned only in the constructor and used by every forwarding method, so it is never null.
     */
    private DLNASink dlnaSink;
    /**
     * Posts listener callbacks to the main thread; every adapter below uses this one instance.
     */
    MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

    public BDDLNASinkWrapper() {
        dlnaSink =  new DLNASink();
    }

    @Override
    public void bindSdk(Context context, String appKey, String appName, String appChannel, IBindSdkListener bindSdkListener) {
        // Only the context and app key reach the sink; appName, appChannel and bindSdkListener are
        // ignored, so that listener is never called back from here.
        dlnaSink.bindSdk(context, appKey);
    }

    @Override
    public void startServer(String name) {
        dlnaSink.setDeviceName(name);
        dlnaSink.startServer();
    }

    @Override
    public void stopServer() {
        dlnaSink.stopServer();
    }

    /**
     * Releases nothing; the sink is stopped only through stopServer.
     */
    @Override
    public void destroy() {

    }

    /**
     * Only key 10040 is handled: a String first value becomes the manufacturer name, and a value
     * of any other type is ignored. Other keys do nothing, and the result is always null. For key
     * 10040 at least one value must be passed, because value[0] is read without a length check.
     */
    @Override
    public Object setOption(int key, Object... value) {

        // 10040: set manufacturer
        if(key == 10040){
            if(value[0] instanceof  String){
                dlnaSink.setManufacturer((String)value[0]);
            }
        }
        return null;
    }

    @Override
    public String getVersion() {
        // A fixed version string, not read from the sink.
        return "2.1.7.1005-tdx";
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        // Debug output can only be switched off here; passing true leaves Debug unchanged.
        if(!debugMode){
            Debug.off();
        }
    }

    /**
     * Copies the six identifying fields into a fresh ClientInfo before handing it to the sink, so
     * the sink never holds the caller's object; client must be non-null.
     */
    @Override
    public void notifyPreempt(boolean accept, ClientInfo client) {
        ClientInfo dlnaClient = new ClientInfo();
        dlnaClient.clientID = client.clientID ;
        dlnaClient.name = client.name;
        dlnaClient.icon = client.icon;
        dlnaClient.sourceType = client.sourceType;
        dlnaClient.mirrorSourceType = client.mirrorSourceType;
        dlnaClient.ip = client.ip;
        dlnaSink.notifyPreempt(accept,dlnaClient);
    }

    /**
     * An adapter is registered even when actionListener is null; each callback then checks for
     * null and drops the event. Every callback is re-posted to the main thread, so control returns
     * to the sink before the listener runs.
     */
    @Override
    public void setActionListener(IActionListener actionListener) {
        dlnaSink.setActionListener(new IActionListener() {
            @Override
            public void onSetUrlSuccess(CastInfo castInfo) {
                if(actionListener != null){
                    // The converted object is tagged with protocol 1 on the sink's thread, before
                    // posting; the task below then rewrites its mimeType.
                    CastInfo dlnaCastInfo = Utils.conversionCastInfo(castInfo);
                    dlnaCastInfo.protocol = 1;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the code from the sink's castInfo and writes it to the
                            // converted object: 101 becomes 1 (AUDIO), 102 becomes 0 (VIDEO), 103
                            // becomes 2 (IMAGE) and 104 becomes 3 (ARTICLE). For example, a cast
                            // arriving as 102 is delivered with mimeType 0, while any other code
                            // keeps whatever value the conversion produced.
                            switch (castInfo.mimeType){
                                case 101:
                                    dlnaCastInfo.mimeType = 1;
                                    break;
                                case 102:
                                    dlnaCastInfo.mimeType = 0;
                                    break;
                                case 103:
                                    dlnaCastInfo.mimeType = 2;
                                    break;
                                case 104:
                                    dlnaCastInfo.mimeType = 3;
                                    break;
                                default:break;
                            }
                            actionListener.onSetUrlSuccess(dlnaCastInfo);
                        }
                    });
                }
            }

            @Override
            public void onPlay(float v) {
                if(actionListener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onPlay(v);
                        }
                    });
                }
            }

            @Override
            public void onPause() {
                if(actionListener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onPause();
                        }
                    });
                }
            }

            @Override
            public void onStop() {
                if(actionListener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onStop();
                        }
                    });
                }
            }

            @Override
            public void onSeek(long l, int i) {
                if(actionListener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onSeek(l,i);
                        }
                    });
                }
            }

            @Override
            public void onVolume(int i) {
                if(actionListener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onVolume(i);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setServerListener(IServerListener listener) {
        // Follows the setActionListener pattern: an adapter is always installed, and each event is
        // logged under TAG on the sink's thread, then posted to the main thread only when listener
        // is non-null.
        dlnaSink.setServerListener(new IServerListener() {
            @Override
            public void onStart(int id) {
                Logger.d(TAG,"onStart id:"+id);
                if(listener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The listener receives a ServerInfo built from fixed values, not from
                            // anything the sink reports; only the id comes from the event.
                            listener.onStart(id,new ServerInfo("BDDLNA","BDDLNA", -1));
                        }
                    });
                }
            }

            @Override
            public void onStop(int id) {
                Logger.d(TAG,"onStop serviceId:"+id);
                if(listener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStop(id);
                        }
                    });
                }
            }

            @Override
            public void onError(int id, int what, int extra) {
                Logger.d(TAG,"onError id:"+id + ", what:"+ what + ", extra:"+extra);
                if(listener != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(id,what,extra);
                        }
                    });
                }
            }

            @Override
            public void onCast(int id, CastInfo castInfo) {
                Logger.d(TAG,"onCast id:"+id +",castInfo:"+castInfo);
                if(listener != null){
                    // Unlike onSetUrlSuccess, this sets only the protocol; mimeType is delivered
                    // as the conversion left it.
                    CastInfo dlnaCastInfo = Utils.conversionCastInfo(castInfo);
                    dlnaCastInfo.protocol = 1;
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCast(id,dlnaCastInfo);
                        }
                    });
                }
            }

            // Dropped: nothing is logged or forwarded.
            @Override
            public void onAuthSDK(int i, int i1) {

            }
        });
    }

    @Override
    public void setReverseControl(IReverseControl reverseControl) {
        // These queries return values to the sink, so they run synchronously on the sink's thread
        // instead of going through the executor. reverseControl is called without a null check, so
        // it must be non-null by the time the sink queries it.
        dlnaSink.setReverseControl(new IReverseControl() {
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

    @Override
    public void setPreemptListener(IPreemptListener preemptListener) {
        // Unlike the other listeners, onPreempt runs on the sink's thread, not the main thread.
        // The listener receives a field-by-field copy of the client together with the source name
        // "BDDLNA".
        dlnaSink.setPreemptListener(new IPreemptListener() {
            @Override
            public void onPreempt(ClientInfo clientInfo) {
                if(preemptListener != null){
                    ClientInfo client = new ClientInfo();
                    client.clientID = clientInfo.clientID;
                    client.icon = clientInfo.icon;
                    client.mirrorSourceType = clientInfo.mirrorSourceType;
                    client.name = clientInfo.name;
                    client.sourceType = clientInfo.sourceType;
                    client.ip = clientInfo.ip;
                    preemptListener.onPreempt("BDDLNA",client);
                }
            }
        });
    }

    @Override
    public void setMultipleCast(boolean multipleCast) {
        dlnaSink.setMultipleCast(multipleCast);
    }

    @Override
    public void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl) {
        // With a null control, nothing is registered with the sink.
        if(multipleReverseControl == null){
            return;
        }
        dlnaSink.setMultipleReverseControl(new IMultipleReverseControl() {
            @Override
            public int getDuration(String clientId) {
                // An empty or null client ID answers -1 without consulting the caller's control,
                // and getPlayState answers an empty string in that case. These getters run on the
                // sink's thread because their result is returned.
                if (TextUtils.isEmpty(clientId)) return -1;
                return multipleReverseControl.getDuration(clientId);
            }

            @Override
            public int getCurrentPosition(String clientId) {
                if (TextUtils.isEmpty(clientId)) return -1;
                return multipleReverseControl.getCurrentPosition(clientId);
            }

            @Override
            public int getVolume(String clientId) {
                if (TextUtils.isEmpty(clientId)) return -1;
                return multipleReverseControl.getVolume(clientId);
            }

            @Override
            public String getPlayState(String clientId) {
                if (TextUtils.isEmpty(clientId)) return "";
                return multipleReverseControl.getPlayState(clientId);
            }

            @Override
            public void onPlay(String clientId, float speed) {
                // Events with an empty or null client ID are dropped. The rest are posted to the
                // main thread, so the sink does not wait for the handler.
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onPlay(clientId, speed);
                        }
                    });
                }
            }

            @Override
            public void onPause(String clientId) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onPause(clientId);
                        }
                    });
                }
            }

            @Override
            public void onStop(String clientId) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onStop(clientId);
                        }
                    });
                }
            }

            @Override
            public void onSeek(String clientId, long position, int type) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onSeek(clientId, position, type);
                        }
                    });
                }
            }

            @Override
            public void onVolume(String clientId, int desiredVolume) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onVolume(clientId, desiredVolume);
                        }
                    });
                }
            }

            @Override
            public void onAddVolume(String clientId) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The log call sits inside the posted task, so the line is written
                            // when the handler runs on the main thread, not when the sink calls.
                            Logger.d(TAG, "Multiple onAddVolume clientId:" + clientId);
                            multipleReverseControl.onAddVolume(clientId);
                        }
                    });
                }
            }

            @Override
            public void onSubVolume(String clientId) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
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
            public void onSpeed(String clientId, float speed) {
                if (TextUtils.isEmpty(clientId)) return;
                if(multipleReverseControl != null){
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            multipleReverseControl.onSpeed(clientId, speed);
                        }
                    });
                }
            }
        });
    }

    @Override
    public IMultipleActiveControl getMultipleActiveControl() {
        // The sink's action control is cast to ActionControl, so any other implementation would
        // throw ClassCastException here. When the sink has no action control, null is returned,
        // and callers must check for it.
        ActionControl actionControl = (ActionControl) dlnaSink.getActionControl();
        if (actionControl != null) {
            // Every method forwards to one shared ActionControl. pause and stop pass the client ID
            // on, while start, seekStart and seekComplete ignore it and change the single device
            // state whatever the client.
            return new IMultipleActiveControl() {
                @Override
                public void pause(String clientId) {
                    actionControl.pause(clientId);
                }

                // finishClient is not used; the stop goes through ActionControl.stop(clientId),
                // which looks up the cast by client ID.
                @Override
                public void stop(String clientId, boolean finishClient) {
                    actionControl.stop(clientId);
                }

                // Volume is not handled: setting and updating it do nothing, and getPlayerVolume
                // always reports 0.
                @Override
                public void setPlayerVolume(String clientId, float volumeRatio) {

                }

                @Override
                public float getPlayerVolume(String clientId) {
                    return 0f;
                }

                @Override
                public void updateVolume(String clientId) {

                }

                // The client ID is dropped; start sets PLAYING on the shared device.
                @Override
                public void start(String clientId) {
                    actionControl.start();
                }

                // seekStart and seekComplete ignore the client ID; the position arguments are
                // passed on, though ActionControl reads neither.
                @Override
                public void seekStart(String clientId, int from) {
                    actionControl.seekStart(from);
                }

                @Override
                public void seekComplete(String clientId, int to) {
                    actionControl.seekComplete(to);
                }
            };
        }
        return null;
    }
}
