/*
 * Runs the receiving side of a LAN casting protocol over HTTP: the local server hands each request
 * to httpRequestRecieved. That method checks a version header, decrypts and Base64-decodes the
 * body, parses a JSON command and answers with a JSON reply. A Play request is held until
 * notifyPreempt approves it, then becomes a CastInfo for actionListener in single mode, or for
 * per-client callbacks keyed by a generated client id in multiple-cast mode. send and sendSync
 * carry messages the other way, posting to a registered peer in the same encoding, and an SSDP
 * device can be advertised alongside. bindSdk must run before startServer, and startServer before
 * any play is approved, because they set the context and the AudioManager the later steps use.
 */
package com.zaltatro.link.sink.impl;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.ss.cast.sink.MD5;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.discovery.NsdListener;
import com.zaltatro.cast.common.discovery.NsdService;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.cast.common.threadpool.CastThreadFactory;
import com.zaltatro.cast.common.threadpool.CastThreadPoolExecutor;
import com.zaltatro.cast.linkcommon.cybergarage.cast.CastDevice;
import com.zaltatro.cast.linkcommon.net.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.net.http.HTTPRequestListener;
import com.zaltatro.cast.linkcommon.net.http.HTTPResponse;
import com.zaltatro.cast.linkcommon.security.SecurityUtil;
import com.zaltatro.link.sink.api.BDLinkServiceInfo;
import com.zaltatro.link.sink.api.IActionControl;
import com.zaltatro.link.sink.api.IMessageListener;
import com.zaltatro.link.sink.bean.Cmd;
import com.zaltatro.link.sink.bean.DeviceInfo;
import com.zaltatro.link.sink.bean.GetDeviceInfo;
import com.zaltatro.link.sink.bean.GetMessage;
import com.zaltatro.link.sink.bean.GetMessageResponse;
import com.zaltatro.link.sink.bean.GetNetInfo;
import com.zaltatro.link.sink.bean.GetStatusInfo;
import com.zaltatro.link.sink.bean.GetVolumeInfo;
import com.zaltatro.link.sink.bean.Message;
import com.zaltatro.link.sink.bean.NetInfo;
import com.zaltatro.link.sink.bean.Response;
import com.zaltatro.link.sink.bean.StatusInfo;
import com.zaltatro.link.sink.bean.VolumeInfo;
import com.google.gson.Gson;
import com.alvabex.tv.cast.compat.StringFactoryCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BDLinkSinkImpl implements HTTPRequestListener, IBDLinkSink {
    private static final String TAG = "BDLinkSinkImpl";

    /**
     * Integer header that every request must carry. Requests whose value is below VERSION are
     * dropped with no reply, and outgoing messages set it to VERSION.
     */
    private static final String HTTP_HEADER_VERSION = "version";

    private static final int VERSION = 1;
    /**
     * Set as the timeout of each outgoing message POST in sendMessageCmd (5 * 1000 = 5000).
     */
    private static final int TIMEOUT_FOR_SEND_MESSAGE = 5 * 1000;
    private static final int TIMEOUT_FOR_GENERAL = 15000;
    private static final int TIMEOUT_FOR_PING = 5000;

    /**
     * Passed to the SSDP device as its lease time in startSsdpServer.
     */
    private static final int DEFAULT_SSDP_NOTIFY_INTERVAL = 3;//second

    /**
     * Host part of the remote address of the most recent decoded request. When the device has more
     * than one local address, sendMessageCmd uses it to choose which one to advertise.
     */
    private String sourceIp;

    private BDLinkSinkServer bdLinkSinkServer;
    private ActionControl actionControl = new ActionControl();
    private IReverseControl reverseControl;
    private IActionListener actionListener;
    private IPreemptListener preemptListener;
    /**
     * Host of the last play approved through notifyPreempt. In single mode, control commands from
     * any other host are answered but not acted on. It is empty until the first approved play, so
     * no host matches before then.
     */
    private String currentRequestHostAddress = "";
    /**
     * Checked together with the host match before single-mode commands reach the listeners. In
     * this class it is only ever set to true, by notifyPreempt.
     */
    private boolean allow = true;
    private String privateChannel = "";
    /**
     * Derived from the private channel: setPrivateChannel("abc") makes it "_abc._tcp.", and an
     * empty channel keeps this default.
     */
    private String mServiceType = "_BDLink._tcp.";
    private Gson gson;
    private boolean debug;
    private Context context;
    private AudioManager audioManager;
    /**
     * Music-stream volume scaled by convertCurrentVolume to a multiple of 10 between 0 and 100,
     * then moved by 10 on AddVolume and SubVolume. One value is shared by all clients.
     */
    private int currentVolume;
    /**
     * Peers that sent Register, keyed by "ip:port" taken from the command body, so registering the
     * same pair again replaces the entry. It is concurrent because send threads read it through
     * getRegisterList while the request handler writes it.
     */
    private Map<String, BDLinkServiceInfo> registerMap = new ConcurrentHashMap<>();
    /**
     * The Play request and its parsed command, held between the Play case and notifyPreempt. The
     * request gets its reply only when the play is approved, and a newer Play overwrites one that
     * was not yet approved.
     */
    private HTTPRequest currentPlayRequest;
    private Cmd currentPlayCmd;

    private IMessageListener messageListener;
    /**
     * Pool for asynchronous send calls: 4 core threads, up to 32 in all, extra threads end after
     * 10 idle seconds, and up to 64 tasks may wait. When threads and queue are all full, the
     * oldest waiting send is dropped and its listener is never called. After destroy shuts the
     * pool down, new sends are dropped the same way.
     */
    private ThreadPoolExecutor sendMessageThreadExecutor = new CastThreadPoolExecutor(4, 32,
            10L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(64),
            new CastThreadFactory("BDLinkSendMessage"),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    IServerListener serverListener;
    private boolean isMultipleCast = false;
    private IMultipleReverseControl multipleReverseControl;
    /**
     * Maps a host to its generated client id. getClientId fills it lazily, so one host keeps one
     * id for the life of this object.
     */
    private Map<String, String> multipleCastMap = new HashMap<>();
    /**
     * CastInfo of each active multiple-cast play, keyed by the host from getRequestHostAddress. A
     * Stop from that host, or a refused preemption, reports the entry and then removes it.
     */
    private Map<String, CastInfo> multipleCastInfo = new ConcurrentHashMap<>();
    private IBrowseDataListener browseDataListener;
    private CastDevice mDevice;
    String serverName;
    private String mSsdpPrivateChannel = "";
    /**
     * Monitor notified when the NSD service unregisters, waking any thread that waits on it.
     */
    Object mLock = new Object();
    /**
     * Reports NSD registration, unregistration and errors to serverListener under id 2, the same
     * id every serverListener call in this class passes. The discovery callbacks are left empty.
     */
    private NsdListener mNsdListener = new NsdListener() {
        @Override
        public void onNsdRegistered(NsdService service) {
            Logger.i(TAG, "onNsdRegistered:" + service);
            if (serverListener != null) {
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.deviceName = service.getName();
                serverInfo.serverPort = service.getPort();
                serverListener.onStart(2, serverInfo);
            }
        }

        @Override
        public void onNsdUnRegistered(NsdService service) {
            if (serverListener != null) {
                Logger.d(TAG, "onNsdUnRegistered, onStop, serviceId:2");
                // This is reached only when a server listener is set, so without one this callback
                // wakes no thread waiting on mLock.
                synchronized (mLock) {
                    mLock.notify();
                }
                serverListener.onStop(2);
            }
        }

        @Override
        public void onNsdError(String errorMessage, int errorCode, String extra) {
            if (serverListener != null) {
                serverListener.onError(2, errorCode, -1);
                Logger.i(TAG, "startServer serviceName: " + serverName + " error code:" + errorCode + ", message:" + errorMessage);
            }
        }

        @Override
        public void onNsdDiscoveryFinished() {
        }

        @Override
        public void onNsdServiceFound(NsdService service) {
        }

        @Override
        public void onNsdServiceLost(NsdService service) {
        }

        @Override
        public void onNsdServiceResolved(NsdService service) {
        }
    };

    /**
     * Creates the HTTP server object without starting it. bindSdk must follow to give the server a
     * context and route its requests here.
     */
    public BDLinkSinkImpl() {
        gson = new Gson();
        bdLinkSinkServer = new BDLinkSinkServer();
    }

    @Override
    public void bindSdk(Context context) {
        this.context = context;
        bdLinkSinkServer.setContext(context);

        // Every received request now arrives at httpRequestRecieved on this object.
        bdLinkSinkServer.setRequestListener(this);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        Logger.i(TAG, "setPrivateChannel: " + privateChannel);
        // A null or empty channel leaves both the channel and the service type as they were.
        if (TextUtils.isEmpty(privateChannel)) {
            return;
        }
        this.privateChannel = privateChannel;
        this.mServiceType = String.format("_%s._tcp.", privateChannel);
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    /**
     * Starts the HTTP server, then reads the music volume using the context from bindSdk. Without
     * that context the read throws inside the try, and the failure is only logged with no listener
     * callback. A server that fails to start is reported to the listener as error 10007 instead.
     */
    @Override
    public void startServer(String serviceName) {
        Logger.i(TAG, "startServer serviceName: " + serviceName);
        serverName = serviceName;
        try {
            if (!bdLinkSinkServer.startServer()) {
                if (serverListener != null) {
                    serverListener.onError(2, 10007, -1);
                    Logger.i(TAG, "startServer onError 10007 -1 serviceName: " + serviceName);
                }
                return;
            }
            // Kept in a field because handlePlayCmd and multiplePlayCmd read the volume through it
            // again on each approved play.
            audioManager = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            convertCurrentVolume();

            if (serverListener != null) {
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.deviceName = serviceName;
                serverInfo.serverPort = bdLinkSinkServer.getHTTPPort();
                serverListener.onStart(2, serverInfo);
                Logger.i(TAG, "startServer serviceName: " + serviceName + " success");
            }
        } catch (Exception e) {
            Logger.e(TAG, "exception:" + e);
        }
    }

    /**
     * Rounds the raw music volume down to a multiple of 10 on a 0-100 scale. With a maximum of 15,
     * one step is 1.5, and a raw 7 gives 7 / 1.5 = 4.67, cast to 4, times 10 = 40. The cast comes
     * before the multiply, so a value between steps drops to the step below.
     */
    private void convertCurrentVolume() {
        int maxVolumeTemp = 0 + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolumeTemp = 0 + currentVolume;
        float singleVolume = maxVolumeTemp / 10f;
        currentVolume = (int) (currentVolumeTemp / singleVolume) * 10;
    }

    /**
     * Stops only the HTTP server. SSDP advertising has its own stopSsdpServer, and registered
     * peers and multiple-cast state stay as they are.
     */
    @Override
    public void stopServer() {
        Logger.i(TAG, "stopServer");
        bdLinkSinkServer.stopServer();
    }

    @Override
    public void setServerListener(IServerListener serverListener) {
        this.serverListener = serverListener;
    }

    @Override
    public void setReverseControl(IReverseControl reverseControl) {
        this.reverseControl = reverseControl;
    }

    @Override
    public void setActionListener(IActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public IActionControl getActionControl() {
        return actionControl;
    }

    /**
     * Stops the HTTP server and shuts the send pool down. Sends already queued still run, and
     * later ones are dropped without a callback by the discard policy.
     */
    @Override
    public void destroy() {
        bdLinkSinkServer.stopServer();
        sendMessageThreadExecutor.shutdown();
    }

    @Override
    public void setPreemptListener(IPreemptListener preemptListener) {
        this.preemptListener = preemptListener;
    }

    /**
     * Answers the Play held by httpRequestRecieved. Approval replies to that request and starts
     * playback in the current mode. A refusal in multiple-cast mode ends the first stored cast
     * whose host key contains clientInfo.ip and reports it as a stop with values (1, 101); a
     * refusal in single mode changes nothing. No reply to the held request is posted by the
     * refusal branch here.
     */
    @Override
    public void notifyPreempt(boolean allow, ClientInfo clientInfo) {
        Logger.d(TAG, "notifyPreempt:" + allow + ", clientInfo:" + clientInfo);
        // A refused play leaves the flag to the phone already casting, which keeps control.
        if (allow) {
            this.allow = true;
            if (isMultipleCast) {
                multiplePlayCmd();
            } else {
                handlePlayCmd();
            }
        } else {
            if (isMultipleCast && serverListener != null) {
                Logger.i(TAG, "notifyPreempt, multipleCastInfo.size:" + multipleCastInfo.size());
                Iterator iterator = multipleCastInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Logger.i(TAG, "notifyPreempt, key:" + entry.getKey() + ", clientInfo.ip:" + clientInfo.ip);
                    if (((String) entry.getKey()).contains(clientInfo.ip)) {
                        CastInfo castInfo = (CastInfo) entry.getValue();
                        if (castInfo != null) {
                            castInfo.infoType = 102;
                            castInfo.stopInfo = new CastInfo.StopInfo(1, 101);
                            Logger.d(TAG, "multiple stop cast from " + castInfo + ", thread:" + Thread.currentThread());
                            serverListener.onCast(2, castInfo);
                            // Removing from a ConcurrentHashMap during its own iteration is
                            // allowed, and the break right after ends the loop.
                            multipleCastInfo.remove(entry.getKey());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts a message to a peer on the send pool and reports the outcome to listener from that
     * pool thread. HTTP 200 gives onSuccess, any other code gives onFailure with that status, and
     * no response gives onFailure(-1, ""), which includes the case where the device has no local
     * address. A null service, empty ip or negative port returns at once with no callback; port 0
     * passes the check.
     */
    @Override
    public void send(final BDLinkServiceInfo serviceInfo, final String message, final ISendResultListener listener) {
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.ip) || serviceInfo.port < 0) {
            return;
        }
        Monitor.sentBDLinkSinkSendMessageEvent(serviceInfo.toString(), message);
        Logger.d(TAG, "send BDLinkServiceInfo:" + serviceInfo + ",  message:" + message);
        sendMessageThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HTTPResponse response = sendMessageCmd(serviceInfo.ip, serviceInfo.port, message);
                Logger.d(TAG, "send BDLinkServiceInfo:" + serviceInfo + ",  message:" + message + ",result:" + response);
                if (response != null && 200 == response.getStatusCode()) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    Monitor.sentBDLinkSinkSendSuccessMessageEvent(serviceInfo.toString(), message);
                } else {
                    if (response != null) {
                        if (listener != null) {
                            listener.onFailure(response.getStatusCode(), "");
                        }
                        Monitor.sentBDLinkSinkSendFailureMessageEvent(response.getStatusCode(), serviceInfo.toString(), "");
                    } else {
                        if (listener != null) {
                            listener.onFailure(-1, "");
                        }
                        Monitor.sentBDLinkSinkSendFailureMessageEvent(-1, serviceInfo.toString(), "");
                    }
                }
            }
        });
    }

    /**
     * Blocking form of send, run on the caller's thread. It returns null for an invalid service
     * and "" for a missing or non-200 response. It returns the reply's message field only when the
     * reply JSON has status "success"; any other 200 body gives "". A body that Gson cannot parse
     * throws out of this method.
     */
    @Override
    public String sendSync(BDLinkServiceInfo serviceInfo, String message) {
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.ip) || serviceInfo.port < 0) {
            return null;
        }
        Logger.d(TAG, "sendSync BDLinkServiceInfo:" + serviceInfo + ", message:" + message);
        Monitor.sentBDLinkSinkSendMessageEvent(serviceInfo.toString(), message);

        final HTTPResponse response = sendMessageCmd(serviceInfo.ip, serviceInfo.port, message);
        Logger.d(TAG, "sendSync BDLinkServiceInfo:" + serviceInfo + ",  message:" + message + ",result:" + response);
        if (response != null && 200 == response.getStatusCode()) {
            Logger.d(TAG, "sendSync http response:" + response.getContentString());
            Monitor.sentBDLinkSinkSendSuccessMessageEvent(serviceInfo.toString(), message);

            GetMessageResponse getMessageResponse = gson.fromJson(response.getContentString(), GetMessageResponse.class);
            if (getMessageResponse != null && TextUtils.equals(getMessageResponse.status, "success")) {
                return getMessageResponse.message;
            }
        } else {
            Monitor.sentBDLinkSinkSendFailureMessageEvent(response != null ? response.getStatusCode() : -1, serviceInfo.toString(), "");
            return "";
        }

        return "";
    }

    /**
     * Returns a new list copied from registerMap, or null instead of an empty list when no peer is
     * registered. The order follows the map's iteration, not the order of registration, and each
     * call also sends a monitoring event.
     */
    @Override
    public List<BDLinkServiceInfo> getRegisterList() {
        if (registerMap == null || registerMap.size() < 1) {
            return null;
        }

        List<BDLinkServiceInfo> list = new ArrayList<>();
        for (BDLinkServiceInfo info : registerMap.values()) {
            list.add(info);
        }
        Monitor.sentBDLinkSinkRegisterListEvent(list.toString());
        return list;
    }

    @Override
    public void setMessageListener(IMessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void setMultipleCast(boolean isMultipleCast) {
        this.isMultipleCast = isMultipleCast;
    }

    /**
     * A null argument is ignored, so once a multiple reverse control is set this setter cannot
     * clear it.
     */
    @Override
    public void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl) {
        if (multipleReverseControl != null) {
            this.multipleReverseControl = multipleReverseControl;
        }
    }

    @Override
    public void setBrowseDataListener(IBrowseDataListener browseDataListener) {
        this.browseDataListener = browseDataListener;
    }

    /**
     * Starts SSDP advertising; mSsdpPrivateChannel, if set, is used as the service type.
     */
    @Override
    public void startSsdpServer(String serviceName) {
        Monitor.sendSinkEvent("ssdp_start_server","serviceName is: " + serviceName);
        BDLinkServiceInfo mLinkServiceInfo = getServiceInfo();
        if (mLinkServiceInfo == null) {
            Logger.w(TAG, " startSsdpServer failed ,service info is null");
            Monitor.sendSinkEvent("ssdp_start_server_failed","serviceInfo is null");
            return;
        }

        // A new CastDevice replaces any earlier one without stopping it, so a later stopSsdpServer
        // reaches only the newest.
        mDevice = new CastDevice();
        mDevice.setDeviceId(Utils.getBdlinkDeviceUuid(context));
        mDevice.setIp(mLinkServiceInfo.ip);
        mDevice.setPort(mLinkServiceInfo.port);
        mDevice.setMyName(serviceName);
        mDevice.setSinkVersion("2.1.7.1005-tdx");
        if (TextUtils.isEmpty(mSsdpPrivateChannel)) {
            mDevice.setServiceType("BDLink");
        } else {
            mDevice.setServiceType(mSsdpPrivateChannel);
        }
        mDevice.setProtocol("BDLink");
        mDevice.setLeaseTime(DEFAULT_SSDP_NOTIFY_INTERVAL);

        boolean mSsdpServerStart = mDevice.start();
        if (mSsdpServerStart) {
            Monitor.sendSinkEvent("ssdp_start_server_success","serviceName is: " + serviceName);
        } else {
            Monitor.sendSinkEvent("ssdp_start_server_failed", "service info is null");
        }
    }

    @Override
    public void stopSsdpServer() {
        // Does nothing before the first startSsdpServer. mDevice is not cleared, so a second call
        // stops the same device again.
        if (mDevice != null) {
            mDevice.stop();
            Monitor.sendSinkEvent("ssdp_stop_server","");
        }

    }

    /**
     * Read only when startSsdpServer runs, so a change takes effect at the next start. An empty
     * value falls back to the type BDLink.
     */
    @Override
    public void setSsdpPrivateChannel(String ssdpPrivateChannel) {
        mSsdpPrivateChannel = ssdpPrivateChannel;
    }

    /**
     * Builds and posts one outgoing message and returns the HTTP response, or null when this
     * device has no local address. The JSON {ip, port, message} names this sink's own address and
     * HTTP port so the peer can reply. The JSON is turned into bytes, Base64-encoded without line
     * breaks and passed through SecurityUtil.encode, the reverse of the decoding in
     * httpRequestRecieved.
     */
    HTTPResponse sendMessageCmd(String destIp, int destPort, String message) {
        Message messageRequest = new Message();
        List<String> localIps = NetworkUtil.getLocalIpAddr();
        if (localIps == null || localIps.size() < 1) {
            return null;
        }
        // A single local address is used as is. With several, NetworkUtil.filterIp picks one,
        // guided first by sourceIp from the last received request and otherwise by the ip of
        // whichever registered peer the map yields first. With neither, the first address stays.
        String localIp = localIps.get(0);
        if (localIps.size() > 1) {
            List<BDLinkServiceInfo> subscribeList = getRegisterList();
            Logger.d(TAG, "local multiple ip before send message sourceIp:"+ sourceIp + ",subscribe ip:" + ((subscribeList == null || subscribeList.size() <= 0) ? "null" : subscribeList.get(0).ip));
            if (!TextUtils.isEmpty(sourceIp)) {
                localIp = NetworkUtil.filterIp(localIps, sourceIp);
                Logger.d(TAG, "local multiple ip before send message, final ip:" + localIp + " by source ip:" + sourceIp);
            } else if (subscribeList != null && subscribeList.size() > 0 && !TextUtils.isEmpty(subscribeList.get(0).ip)) {
                localIp = NetworkUtil.filterIp(localIps, subscribeList.get(0).ip);
                Logger.d(TAG, "local multiple ip before send message, final ip:" + localIp + " by subscribeList ip:" + subscribeList.get(0).ip);
            }
        }
        messageRequest.ip = localIp;
        messageRequest.port = bdLinkSinkServer.getHTTPPort();
        messageRequest.message = message;
        String responseContent = gson.toJson(messageRequest);

        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        String base64Content = android.util.Base64.encodeToString(responseContent.getBytes(), android.util.Base64.NO_WRAP);
        String encryptContent = SecurityUtil.encode(base64Content);

        HTTPRequest sendMessageRequest = new HTTPRequest();
        sendMessageRequest.setMethod("POST");
        sendMessageRequest.setURI("/");
        sendMessageRequest.setTimeout(TIMEOUT_FOR_SEND_MESSAGE);
        sendMessageRequest.setHeader(HTTP_HEADER_VERSION, VERSION);
        sendMessageRequest.setContent(encryptContent);

        Logger.d(TAG, "send http request ip:" + destIp + ", port:" + destPort + ", content:" + responseContent +
                ", base64:" + base64Content + ", encryptContent:" + encryptContent);

        return sendMessageRequest.post(context, "sink", destIp, destPort);
    }

    /**
     * Handles one request end to end while holding the lock on the class object, so two requests
     * never run this method at once, across all instances. Some requests get no reply here: those
     * below the header version, those with an empty body, and those whose body does not parse to a
     * command with a cmd name. Unknown command names also fall through the switch with no reply.
     */
    @Override
    public void httpRequestRecieved(HTTPRequest request) {
        synchronized (BDLinkSinkImpl.class) {
            Logger.d(TAG, "receive http request:" + request.getContentString() +
                    ", remote address:" + request.getRemoteAddress() + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
            if (request.getIntegerHeaderValue(HTTP_HEADER_VERSION) < VERSION) {
                return;
            }

            // Ping carries its command in a header and is answered before any decoding, so it
            // works with an empty body.
            if (TextUtils.equals(request.getStringHeaderValue("cmd"), "ping")) {
                Logger.i(TAG, "receive ping cmd");
                sendSuccessResponse(request);
                return;
            }

            final String contentString = request.getContentString();
            if (TextUtils.isEmpty(contentString)) {
                return;
            }
            // Decoding mirrors sendMessageCmd: SecurityUtil.decode, then Base64 without line
            // breaks, then the bytes back to text.
            String content = SecurityUtil.decode(contentString);

            byte[] byteContent = android.util.Base64.decode(content, android.util.Base64.NO_WRAP);
            String body = StringFactoryCompat.fromBytes(byteContent);

            Logger.i(TAG, "receive http body:" + body);

            // Recorded for each decoded request before its command is parsed, so even an
            // unparsable body updates the address that sendMessageCmd steers by.
            sourceIp = getRequestHostAddress(request);

            Gson gson = new Gson();
            Cmd cmd;
            try {
                cmd = gson.fromJson(body, Cmd.class);
            } catch (Exception e) {
                cmd = null;
            }
            if (cmd == null || cmd.cmd == null) {
                return;
            }

            Logger.d(TAG, "receive http request: cmd:" + cmd + ", actionListener:" + actionListener);
            switch (cmd.cmd) {
                case "GetDeviceInfo":
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.name = serverName;
                    // An empty private channel is reported as BDLink.
                    deviceInfo.privateChannel = TextUtils.isEmpty(privateChannel) ? "BDLink" : privateChannel;
                    deviceInfo.data = "";
                    deviceInfo.ping = 1;
                    deviceInfo.version = "2.1.7.1005-tdx";
                    if (browseDataListener != null) {
                        // String concatenation turns a null browse result into the text "null".
                        deviceInfo.data += browseDataListener.getBrowseData();
                    }
                    sendGetDeviceInfoResponse(request, deviceInfo);
                    break;
                // No reply is sent here. The request and the command wait for notifyPreempt, which
                // replies and starts playback; without a preempt listener, nothing in this class
                // prompts that call.
                case "Play":
                    currentPlayRequest = request;
                    currentPlayCmd = cmd;
                    // This sets ip on the same Cmd object, and multiplePlayCmd later uses it as
                    // the multipleCastInfo key.
                    currentPlayCmd.ip = getRequestHostAddress(request);
                    Logger.d(TAG, "Cmd.PLAY :" + currentPlayCmd);
                    if (preemptListener != null) {
                        ClientInfo clientInfo = new ClientInfo();
                        clientInfo.ip = getRequestHostAddress(request);
                        preemptListener.onPreempt(clientInfo);
                    }
                    break;
                // As in the other control commands, the reply goes out before dispatch, whether or
                // not the command is acted on. Multiple-cast mode routes by client id, and single
                // mode acts only for the host of the last approved play.
                case "Pause":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple pause from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onPause(getClientId(request));
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onPause();
                            Logger.i(TAG, "onPause");
                        }
                    }
                    break;
                case "Resume":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple resume from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onPlay(getClientId(request), cmd.speed);
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onPlay(cmd.speed);
                            Logger.i(TAG, "onPlay speed:" + cmd.speed);
                        }
                    }
                    break;
                case "Stop":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        // The success reply has already been sent, so a duplicate Stop is
                        // acknowledged but changes nothing.
                        String state = multipleReverseControl.getPlayState(getClientId(request));
                        if (state.equals("STOPPED")) { // 避免播放端发两次stop给接收端，接收端需要对重复stop做处理。
                            return;
                        }
                        cmd.ip = getRequestHostAddress(request);
                        Logger.i(TAG, "Cmd.STOP :" + cmd);
                        // Reports the end with values (1, 102), unlike the (1, 101) that a refused
                        // preemption uses, then forgets the cast.
                        if (serverListener != null && multipleCastInfo.containsKey(cmd.ip)) {
                            CastInfo castInfo = multipleCastInfo.get(cmd.ip);
                            if (castInfo != null) {
                                castInfo.infoType = 102;
                                castInfo.stopInfo = new CastInfo.StopInfo(1, 102);
                                serverListener.onCast(2, castInfo);
                                multipleCastInfo.remove(cmd.ip);
                                Logger.d(TAG, "multiple stop cast from " + castInfo.clientID + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                            }
                        }
                        if (multipleReverseControl != null) {
                            multipleReverseControl.onStop(getClientId(request));
                            Logger.d(TAG, "multiple stop from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        }
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onStop();
                            Logger.i(TAG, "onStop");
                        }
                    }
                    break;
                case "Seek":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple seek from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onSeek(getClientId(request), cmd.position, cmd.tag);
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onSeek(cmd.position, cmd.tag);
                            Logger.i(TAG, "onSeek position:" + cmd.position + ",tag:" + cmd.tag);
                        }
                    }
                    break;
                // Always answered. An IllegalStateException from duration or position leaves those
                // fields at their defaults, but the play state is still read. In single mode a
                // host other than the current one is told STOPPED, and without a reverse control
                // the current host gets an empty status.
                case "GetStatusInfo":
                    StatusInfo statusInfo = new StatusInfo();
                    if (isMultipleCast && multipleReverseControl != null) {
                        try {
                            statusInfo.trackDuration = multipleReverseControl.getDuration(getClientId(request));
                            statusInfo.relTime = multipleReverseControl.getCurrentPosition(getClientId(request));
                        } catch (IllegalStateException e) {
                            // do nothing
                        }
                        statusInfo.status = multipleReverseControl.getPlayState(getClientId(request));

                        sendGetStatusInfoResponse(request, statusInfo);
                        Logger.d(TAG, "multiple get status from " + getClientId(request) + ", statusInfo:" + statusInfo);
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (reverseControl != null) {
                            try {
                                statusInfo.trackDuration = reverseControl.getDuration();
                                statusInfo.relTime = reverseControl.getCurrentPosition();
                            } catch (IllegalStateException e) {
                                // do nothing
                            }
                            statusInfo.status = reverseControl.getPlayState();
                        }

                        sendGetStatusInfoResponse(request, statusInfo);
                    } else {
                        statusInfo.status = "STOPPED";
                        sendGetStatusInfoResponse(request, statusInfo);
                    }
                    break;
                // Multiple-cast mode asks the control per client, and a returned -1 falls through
                // to the system volume. In single mode a host other than the current one gets only
                // a plain success reply with no volume.
                case "GetVolumeInfo":
                    int volume = -1;
                    if (isMultipleCast && multipleReverseControl != null) {
                        volume = multipleReverseControl.getVolume(getClientId(request));
                    } else if (!isCurrentRequestHostAddress(request) && allow) {
                        sendSuccessResponse(request);
                        return;
                    }

                    VolumeInfo volumeInfo = new VolumeInfo();
                    if (volume != -1) {
                        volumeInfo.volume = volume;
                    } else {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Integer percentage of the music stream: current 7 of max 15 gives 700 /
                        // 15 = 46.
                        int systemVolume = current * 100 / max;
                        Logger.d(TAG, "receive mutiple action GetVolume value:" + systemVolume);
                        volumeInfo.volume = systemVolume;
                    }

                    sendGetVolumeInfoResponse(request, volumeInfo);
                    break;
                case "SetVolume":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        multipleReverseControl.onVolume(getClientId(request), cmd.volume);
                        Logger.d(TAG, "multiple set volume from " + getClientId(request) + ",volume:" + cmd.volume + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onVolume(cmd.volume);
                            Logger.i(TAG, "onVolume volume:" + cmd.volume);
                        }
                    }
                    break;
                // currentVolume moves up by 10 and is clamped at 100: 90 becomes 100, and 95 also
                // becomes 100. Only multiple-cast mode passes the new value on, first as an
                // absolute volume and then as the add event; single mode only signals onAddVolume.
                case "AddVolume":
                    sendSuccessResponse(request);
                    if (currentVolume <= 90) {
                        currentVolume += 10;
                    } else {
                        currentVolume = 100;
                    }
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple add volume from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onVolume(getClientId(request), currentVolume);
                        multipleReverseControl.onAddVolume(getClientId(request));
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onAddVolume();
                            Logger.i(TAG, "AddVolume");
                        }
                    }
                    break;
                // Mirror of AddVolume, clamped at 0: 10 becomes 0, and 5 also becomes 0.
                case "SubVolume":
                    sendSuccessResponse(request);
                    if (currentVolume >= 10) {
                        currentVolume -= 10;
                    } else {
                        currentVolume = 0;
                    }
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple sub volume from " + getClientId(request) + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onVolume(getClientId(request), currentVolume);
                        multipleReverseControl.onSubVolume(getClientId(request));
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onSubVolume();
                            Logger.i(TAG, "SubVolume");
                        }
                    }
                    break;
                case "Speed":
                    sendSuccessResponse(request);
                    if (isMultipleCast && multipleReverseControl != null) {
                        Logger.d(TAG, "multiple speed from " + getClientId(request) + ",speed:" + cmd.speed + ", version:" + request.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
                        multipleReverseControl.onSpeed(getClientId(request), cmd.speed);
                    } else if (isCurrentRequestHostAddress(request) && allow) {
                        if (actionListener != null) {
                            actionListener.onSpeed(cmd.speed);
                            Logger.i(TAG, "onSpeed speed:" + cmd.speed);
                        }
                    }
                    break;
                // Echoes the sourceIp the client sent and adds the local address the request
                // arrived on.
                case "GetNetInfo":
                    NetInfo netInfo = new NetInfo();
                    netInfo.sourceIp = cmd.sourceIp;
                    netInfo.sinkIp = request.getLocalAddress();
                    sendGetNetInfoResponse(request, netInfo);
                    break;
                // The body is parsed a second time as a Message to get ip, port, name and text.
                // The listener first gets onMessage, then sendMessageResponse asks it again
                // through onMessageSync for the reply text. An unparsable body gets no reply.
                case "Message":
                    Message message;
                    try {
                        message = gson.fromJson(body, Message.class);
                    } catch (Exception e) {
                        message = null;
                    }
                    if (message == null) {
                        break;
                    }

                    BDLinkServiceInfo serviceInfo = new BDLinkServiceInfo();
                    serviceInfo.ip = message.ip;
                    serviceInfo.port = message.port;
                    serviceInfo.name = message.name;
                    Monitor.sentBDLinkSinkReceiveMessageEvent(message.toString());
                    if (messageListener != null) {
                        messageListener.onMessage(serviceInfo, message.message);
                    }
                    sendMessageResponse(request, message.message);
                    Logger.i(TAG, "receive message from serviceInfo:" + serviceInfo + ",message:" + message.message);
                    break;
                // The peer's address comes from the body, not from the remote address. The key
                // ip:port is the same one Unregister removes; a duplicate Register overwrites it,
                // and Unregister of an unknown key does nothing.
                case "Register":
                    sendSuccessResponse(request);
                    BDLinkServiceInfo subscribeServiceInfo = new BDLinkServiceInfo();
                    subscribeServiceInfo.ip = cmd.ip;
                    subscribeServiceInfo.port = cmd.port;
                    subscribeServiceInfo.name = cmd.name;
                    String key = cmd.ip + ":" + cmd.port;
                    registerMap.put(key, subscribeServiceInfo);
                    break;
                case "Unregister":
                    sendSuccessResponse(request);
                    String key1 = cmd.ip + ":" + cmd.port;
                    registerMap.remove(key1);
                    break;
            }
        }
    }

    /**
     * Single-mode approval. It makes the requester the current host, replies success to the held
     * Play and refreshes the scaled volume. It then hands the media details to actionListener as
     * onSetUrlSuccess, then onPlay, and onSeek only when the start position is nonzero. It needs
     * audioManager from startServer; without an action listener, only the reply and the volume
     * refresh happen.
     */
    private void handlePlayCmd() {
        // Set first, so control commands from this host that arrive right after the reply are
        // accepted.
        setCurrentRequestHostAddress(currentPlayRequest);

        sendSuccessResponse(currentPlayRequest);

        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        convertCurrentVolume();
        if (actionListener != null) {
            CastInfo castInfo = new CastInfo();
            castInfo.mimeType = currentPlayCmd.mimeType;
            castInfo.url = currentPlayCmd.url;
            castInfo.mediaTitle = currentPlayCmd.mediaTitle;
            castInfo.startPosition = currentPlayCmd.startPosition;
            castInfo.header = currentPlayCmd.header;
            castInfo.aesIV = currentPlayCmd.aesIV;
            castInfo.aesKey = currentPlayCmd.aesKey;
            castInfo.connectID = currentPlayCmd.connectID;
            if (!TextUtils.isEmpty(serverName)) {
                ClientInfo clientInfo = new ClientInfo();
                clientInfo.name = serverName;
                castInfo.clientInfo = clientInfo;
            }
            actionListener.onSetUrlSuccess(castInfo);
            Logger.i(TAG, "onSetUrlSuccess castInfo:" + castInfo);
            actionListener.onPlay(currentPlayCmd.speed);
            Logger.i(TAG, "onPlay speed:" + currentPlayCmd.speed);
            Dispatcher.getInstance().printThreadPool("sink", "BDLink actionListener onPlay");
            if (0L != currentPlayCmd.startPosition) {
                actionListener.onSeek(currentPlayCmd.startPosition, currentPlayCmd.tag);
            }
        }
    }

    /**
     * Multiple-cast approval. It replies to the held Play and builds a CastInfo tagged with the
     * client id of the requesting host. It reports that to serverListener twice, a copy with
     * infoType 100 and then the original with 101, and stores the original under the play host for
     * a later Stop or refusal. The multiple reverse control then gets onPlay, and onSeek for a
     * nonzero start position.
     */
    private void multiplePlayCmd() {
        // Also updates the single-mode current host, so this requester stays current if the mode
        // is switched later.
        setCurrentRequestHostAddress(currentPlayRequest);

        sendSuccessResponse(currentPlayRequest);

        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        convertCurrentVolume();
        CastInfo castInfo = new CastInfo();
        castInfo.mimeType = currentPlayCmd.mimeType;
        castInfo.url = currentPlayCmd.url;
        castInfo.mediaTitle = currentPlayCmd.mediaTitle;
        castInfo.startPosition = currentPlayCmd.startPosition;
        castInfo.header = currentPlayCmd.header;
        castInfo.aesIV = currentPlayCmd.aesIV;
        castInfo.aesKey = currentPlayCmd.aesKey;
        castInfo.connectID = currentPlayCmd.connectID;

        castInfo.protocol = 0x02;// BDLINK
        castInfo.clientID = getClientId(currentPlayRequest);// 通过IP取回clientID
        castInfo.castType = 1;
        castInfo.handleInside = false;// true表示SDK处理投屏，false表示开发者自己处理

        // The id is empty only for a null request; then no cast events are sent and nothing is
        // stored.
        if (serverListener != null && !TextUtils.isEmpty(castInfo.clientID)) {
            CastInfo castInfoStart = new CastInfo(castInfo);
            castInfoStart.infoType = 100;
            Logger.d(TAG, "multiple start cast from " + castInfo.clientID + ", version:" + currentPlayRequest.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread() +
                    ", castInfoStart:" + castInfoStart);
            serverListener.onCast(2, castInfoStart);

            castInfo.infoType = 101;
            Logger.i(TAG, "multiple on cast from " + castInfo.clientID + ", version:"
                    + currentPlayRequest.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread() + ", castInfo:" + castInfo);
            serverListener.onCast(2, castInfo);

            Logger.i(TAG, "multiplePlayCmd, :" + currentPlayCmd);
            // Keyed by the host before the colon, which is the key the Stop case and the refusal
            // loop look up.
            multipleCastInfo.put(currentPlayCmd.ip, castInfo);
        }
        if (multipleReverseControl != null) {
            Logger.i(TAG, "multiple play from " + castInfo.clientID + ", version:" + currentPlayRequest.getIntegerHeaderValue(HTTP_HEADER_VERSION) + ", thread:" + Thread.currentThread());
            multipleReverseControl.onPlay(castInfo.clientID, currentPlayCmd.speed);
        }

        if (multipleReverseControl != null && 0L != currentPlayCmd.startPosition) {
            multipleReverseControl.onSeek(castInfo.clientID, currentPlayCmd.startPosition, currentPlayCmd.tag);
        }
    }

    /**
     * Each reply helper builds a fresh Gson, wraps its payload in a JSON body with status
     * "success" and posts it with HTTP 200. No helper sends any other status.
     */
    private void sendSuccessResponse(HTTPRequest request) {
        Gson gson = new Gson();
        Response response = new Response("success");
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(response));
        request.post(httpResponse);
    }

    private void sendGetStatusInfoResponse(HTTPRequest request, StatusInfo statusInfo) {
        Gson gson = new Gson();
        GetStatusInfo getStatusInfo = new GetStatusInfo();
        getStatusInfo.status = "success";
        getStatusInfo.result = statusInfo;
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(getStatusInfo));
        request.post(httpResponse);
    }

    private void sendGetVolumeInfoResponse(HTTPRequest request, VolumeInfo volumeInfo) {
        Gson gson = new Gson();
        GetVolumeInfo getVolumeInfo = new GetVolumeInfo();
        getVolumeInfo.status = "success";
        getVolumeInfo.result = volumeInfo;
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(getVolumeInfo));
        request.post(httpResponse);
    }

    private void sendGetNetInfoResponse(HTTPRequest request, NetInfo netInfo) {
        Gson gson = new Gson();
        GetNetInfo getNetInfo = new GetNetInfo();
        getNetInfo.status = "success";
        getNetInfo.result = netInfo;
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(getNetInfo));
        request.post(httpResponse);
    }

    private void sendGetDeviceInfoResponse(HTTPRequest request, DeviceInfo deviceInfo) {
        Gson gson = new Gson();
        GetDeviceInfo getDeviceInfo = new GetDeviceInfo();
        getDeviceInfo.status = "success";
        getDeviceInfo.result = deviceInfo;
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(getDeviceInfo));
        request.post(httpResponse);
    }

    /**
     * The reply text comes from onMessageSync. Without a listener it is empty, and a null return
     * becomes the text "null" through concatenation.
     */
    private void sendMessageResponse(HTTPRequest request, String message) {
        String messageResponse = "";
        if (messageListener != null) {
            messageResponse += messageListener.onMessageSync(message);
        }
        Gson gson = new Gson();
        GetMessage getMessage = new GetMessage();
        getMessage.status = "success";
        getMessage.message = messageResponse;
        HTTPResponse httpResponse = new HTTPResponse();
        httpResponse.setStatusCode(200);
        httpResponse.setContent(gson.toJson(getMessage));
        request.post(httpResponse);
    }

    /**
     * Compares only the part of the remote address before the first colon, the same split
     * getRequestHostAddress uses, so the port is ignored.
     */
    private boolean isCurrentRequestHostAddress(HTTPRequest request) {
        final String address = request.getRemoteAddress().split(":")[0];
        Logger.d(TAG, "currentRequestHostAddress:" + currentRequestHostAddress + ", address:" + address);
        return TextUtils.equals(currentRequestHostAddress, address);
    }

    private void setCurrentRequestHostAddress(HTTPRequest request) {
        currentRequestHostAddress = getRequestHostAddress(request);
        Logger.d(TAG, "set CurrentRequestHostAddress:" + currentRequestHostAddress);
    }

    /**
     * Keeps any slash the remote address has, unlike getClientId, which strips slashes. The two
     * kinds of key for one host can therefore differ in form.
     */
    private String getRequestHostAddress(HTTPRequest request) {
        return request.getRemoteAddress().split(":")[0];
    }

    public int getHTTPPort() {
        return bdLinkSinkServer.getHTTPPort();
    }

    /**
     * Prefers the HTTP server's own address, falls back to the first local address, and uses ""
     * when both are empty. It never returns null.
     */
    public BDLinkServiceInfo getServiceInfo() {
        BDLinkServiceInfo serviceInfo = new BDLinkServiceInfo();
        String serverIp = bdLinkSinkServer.getServerIp();
        if (TextUtils.isEmpty(serverIp)) {
            serverIp = getFirstIpv4LocalIp();
        }
        serviceInfo.ip = TextUtils.isEmpty(serverIp) ? "" : serverIp;
        serviceInfo.port = getHTTPPort();
        return serviceInfo;
    }

    /**
     * Returns the first entry NetworkUtil reports, or null when it reports none.
     */
    public static String getFirstIpv4LocalIp() {
        List<String> localIps = NetworkUtil.getLocalIpAddr();
        if (localIps == null || localIps.size() < 1) {
            return null;
        }
        return localIps.get(0);
    }

    private void printThreadPool() {
        Logger.d(TAG, "sendMessageThreadExecutor current queue size：" + sendMessageThreadExecutor.getQueue().size());
        Logger.d(TAG, "sendMessageThreadExecutor current active thread count：" + sendMessageThreadExecutor.getActiveCount());
        // getTaskCount is the approximate number of tasks ever scheduled, not a count of threads.
        Logger.d(TAG, "sendMessageThreadExecutor total thread count：" + sendMessageThreadExecutor.getTaskCount());
    }

    private String getClientId(HTTPRequest request) {
        if (multipleCastMap == null) {
            multipleCastMap = new HashMap<>();
        }
        if (request == null) {
            Logger.d(TAG, "getClientId, httpRequest == null");
            return "";
        }
        String address = request.getRemoteAddress().split(":")[0].replace("/", "");
        if (!multipleCastMap.containsKey(address)) {
            String clientId = address + "_" + MD5.hexdigest(address + System.currentTimeMillis());
            // multipleCastMap is a plain HashMap, reached from httpRequestRecieved under the class
            // lock and from the approval path in notifyPreempt.
            multipleCastMap.put(address, clientId);
        }
        return multipleCastMap.get(address);
    }
}
