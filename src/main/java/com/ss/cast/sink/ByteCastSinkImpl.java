/*
 * Passes each receiver call on to the protocol receivers in mSinks, and passes server, channel and
 * debug calls to the ServerProxy as well. Sending and the register list go only to the receiver
 * under ByteCastSink.BDLINK. Option 10009 (setProtocols) builds the receiver map, the name list
 * and the proxy together and swaps them in, so bindSdk, startServer and the setters reach
 * receivers only if it has run before them. Settings passed to the old receivers are not handed to
 * the new ones. Each receiver created gets a preempt listener that answers through allowPreempt,
 * using mPreemptMode, the reverse control's play state and mCastingIp.
 */
package com.ss.cast.sink;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkInfoListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.ILogger;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleLoader;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.discovery.NsdUtils;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.zaltatro.dlna.sink.impl.BDDLNASinkWrapper;
import com.zaltatro.link.sink.impl.BDLinkSinkWrapper;
import com.ss.cast.sink.api.ByteCastSink;
import com.ss.cast.sink.proxy.ServerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What ByteCastSink drives: one ICastSink per protocol named by option 10009 ("BDLink", "BDDLNA",
 * "LeLink") and a ServerProxy advertising the BDLink service (DNS-SD, BLE, SSDP). The protocol parts
 * exist from option 10009 on; calls before it reach only the state held here. Every new cast asks
 * the preempt listener set on its sink, which answers by the preempt mode.
 */
public class ByteCastSinkImpl {
    private static final String TAG = "ByteCastSinkImpl";

    /**
     * Never changed in place, only replaced by setProtocols. Its LinkedHashMap keeps the order of
     * option 10009, so "first answer" in setOption, getOption and getMultipleActiveControl follows
     * that order. While it is empty, every loop here does nothing.
     */
    private volatile Map<String, ICastSink> mSinks = Collections.emptyMap();
    /**
     * The trimmed names as listed, kept even when a name has no receiver. They go to the proxy on
     * startServer and into the bind log.
     */
    private volatile List<String> mProtocols = Collections.emptyList();
    /**
     * Stays null until option 10009 has run; bindSdk reports failure while it is null.
     */
    private volatile ServerProxy mServerProxy;
    /**
     * Copy-on-write, so the main-thread loop in reportBind can iterate while setOption adds
     * listeners. Duplicates are not filtered, so a listener added twice is called twice.
     */
    private final List<IBindSdkInfoListener> mBindListeners = new CopyOnWriteArrayList<>();
    /**
     * Kept here as well as on the receivers because allowPreempt reads the play state from it.
     */
    private volatile IReverseControl mReverseControl;
    /**
     * Read on every preempt request; setPreemptMode only logs the policy argument.
     */
    private volatile int mPreemptMode = ByteCastSink.PREEMPT_MODE_FREE;
    /** The sender of the cast let through last; cleared when the server stops. */
    private volatile String mCastingIp;

    public void bindSdk(Context context, String appId, String appKey, String appSecret, IBindSdkListener listener) {
        // The volatile field is read once, so the null check and the later call use the same
        // proxy.
        ServerProxy proxy = mServerProxy;
        if (proxy == null) {
            reportBind(listener, new IllegalStateException("no protocol set (option 10009)"));
            return;
        }
        // The receivers get a null listener, so the reported result is this method's own: success
        // unless a RuntimeException escapes. The first exception skips the remaining receivers and
        // the proxy.
        try {
            for (ICastSink sink : mSinks.values()) {
                sink.bindSdk(context, appId, appKey, appSecret, null);
            }
            proxy.bindSdk(context);
        } catch (RuntimeException e) {
            reportBind(listener, e);
            return;
        }
        reportBind(listener, null);
    }

    /** No protocol here takes a host and port of its own. */
    public void bindSdk(Context context, String appId, String appKey, String appSecret, String host, String port, IBindSdkListener listener) {
        Logger.i(TAG, "bindSdk, host:" + host + ", port:" + port);
        bindSdk(context, appId, appKey, appSecret, listener);
    }

    /**
     * The caller's listener is called at once on the calling thread and must not be null. The bind
     * listeners are posted to the main thread, and a failure always reaches them with code -1.
     */
    private void reportBind(IBindSdkListener listener, Exception error) {
        Logger.i(TAG, "bindSdk, protocols:" + mProtocols + ", error:" + error);
        listener.onBindCallback(error == null);
        Dispatcher.getInstance().runOnMainThread(() -> {
            for (IBindSdkInfoListener bindListener : mBindListeners) {
                if (error == null) {
                    bindListener.onByteCastSuccess();
                } else {
                    bindListener.onByteCastFail(-1, error.getMessage(), error);
                }
            }
        });
    }

    /**
     * Only destroys the receivers; the map and the proxy stay, so later calls still reach the
     * destroyed receivers until option 10009 replaces them.
     */
    public void unBindSdk() {
        for (ICastSink sink : mSinks.values()) {
            sink.destroy();
        }
    }

    public void setPrivateChannel(String privateChannel) {
        for (ICastSink sink : mSinks.values()) {
            sink.setPrivateChannel(privateChannel);
        }
        if (mServerProxy != null) {
            mServerProxy.setPrivateChannel(privateChannel);
        }
    }

    public void startServer(String name) {
        for (ICastSink sink : mSinks.values()) {
            sink.startServer(name);
        }
        if (mServerProxy != null) {
            // The proxy gets every listed name, including names with no receiver.
            mServerProxy.startServer(name, mProtocols);
        }
    }

    public void stopServer() {
        for (ICastSink sink : mSinks.values()) {
            sink.stopServer();
        }
        if (mServerProxy != null) {
            mServerProxy.stopServer();
        }
        // With no casting ip, allowPreempt finds no cast on, so the next cast is let through in
        // any preempt mode.
        mCastingIp = null;
    }

    public void setDebugMode(boolean enable) {
        for (ICastSink sink : mSinks.values()) {
            sink.setDebugMode(enable);
        }
        if (mServerProxy != null) {
            mServerProxy.setDebugMode(enable);
        }
    }

    public void setLogger(ILogger logger) {
        Logger.setLogger(logger);
    }

    /** To the sender of the cast: the one registered with the BDLink receiver from the cast's ip. */
    public void send(CastInfo castInfo, String msg, ISendResultListener listener) {
        // This is null when BDLink is not listed; the loop below then treats it as an empty list.
        List<ServiceInfo> registered = getRegisterList();
        String ip = castInfo.clientInfo == null ? null : castInfo.clientInfo.ip;
        for (ServiceInfo sender : registered == null ? Collections.<ServiceInfo>emptyList() : registered) {
            // Senders are matched by ip only, and the first match wins. A null ip matches a sender
            // whose ip is also null, because TextUtils.equals(null, null) is true.
            if (TextUtils.equals(sender.ip, ip)) {
                send(sender, msg, listener);
                return;
            }
        }
        if (listener != null) {
            listener.onFailure(-1, "no registered sender at " + ip);
        }
    }

    public void send(ServiceInfo serviceInfo, String msg, ISendResultListener listener) {
        // Fails with code -1 when BDLink is not among the protocols of option 10009.
        ICastSink link = mSinks.get(ByteCastSink.BDLINK);
        if (link != null) {
            link.send(serviceInfo, msg, listener);
        } else if (listener != null) {
            listener.onFailure(-1, "no BDLink receiver");
        }
    }

    public String sendSync(ServiceInfo serviceInfo, String msg) {
        ICastSink link = mSinks.get(ByteCastSink.BDLINK);
        return link == null ? null : link.sendSync(serviceInfo, msg);
    }

    public List<ServiceInfo> getRegisterList() {
        ICastSink link = mSinks.get(ByteCastSink.BDLINK);
        // Returns null, not an empty list, when there is no BDLink receiver.
        return link == null ? null : link.getRegisterList();
    }

    public void setServerListener(IServerListener listener) {
        for (ICastSink sink : mSinks.values()) {
            sink.setServerListener(listener);
        }
        if (mServerProxy != null) {
            mServerProxy.setServerListener(listener);
        }
    }

    public void setActionListener(IActionListener listener) {
        for (ICastSink sink : mSinks.values()) {
            sink.setActionListener(listener);
        }
    }

    public void setReverseControl(IReverseControl reverseControl) {
        // Stored before the loop, so allowPreempt uses it even if no receiver exists yet.
        mReverseControl = reverseControl;
        for (ICastSink sink : mSinks.values()) {
            sink.setReverseControl(reverseControl);
        }
    }

    public void setPreemptMode(int mode, int policy) {
        Logger.i(TAG, "setPreemptMode, mode:" + mode + ", policy:" + policy);
        mPreemptMode = mode;
    }

    public void setMessageListener(IMessageListener listener) {
        for (ICastSink sink : mSinks.values()) {
            sink.setMessageListener(listener);
        }
    }

    /** The local service of a protocol (its name, as "BDLink"). */
    public ServiceInfo getServiceInfo(String protocol) {
        ICastSink sink = mSinks.get(protocol);
        return sink == null ? null : sink.getServiceInfo();
    }

    public void setMultipleCast(boolean enable) {
        for (ICastSink sink : mSinks.values()) {
            sink.setMultipleCast(enable);
        }
    }

    public void setMultipleReverseControl(IMultipleReverseControl reverseControl) {
        for (ICastSink sink : mSinks.values()) {
            sink.setMultipleReverseControl(reverseControl);
        }
    }

    /** No protocol here loads casts of its own in multiple-cast mode. */
    public IMultipleLoader getMultipleLoader() {
        return null;
    }

    public IMultipleActiveControl getMultipleActiveControl() {
        // Returns the first non-null control, in the order of option 10009.
        for (ICastSink sink : mSinks.values()) {
            IMultipleActiveControl control = sink.getMultipleActiveControl();
            if (control != null) {
                return control;
            }
        }
        return null;
    }

    public void setBrowseDataListener(IBrowseDataListener listener) {
        for (ICastSink sink : mSinks.values()) {
            sink.setBrowseDataListener(listener);
        }
    }

    /**
     * 10009 the protocols, 10000 a bind listener (kept here and handed to the sinks: Lelink's
     * reports its own authorisation), 10033 force DNS-SD, 10057 the BDLink SSDP switch, 10058 the
     * library's log, 10059 force JmDNS. The others go to the advertising (100060 the library loader
     * of NsdServer, 10020 the BLE switch) and to every sink (10040 the DLNA manufacturer); the first
     * sink's answer is returned.
     */
    public Object setOption(int opt, Object... args) {
        Logger.i(TAG, "setOption, opt:" + opt + ", args:" + Arrays.toString(args));
        // Options 10009, 10033, 10057, 10058 and 10059 return here, so the receivers never see
        // them. Option 10000 breaks out and so reaches the receivers too, and any other option
        // reaches both the proxy and the receivers. The listed options read args[0], so they need
        // at least one argument.
        switch (opt) {
            case 10009:
                setProtocols((String) args[0]);
                return null;
            case 10000:
                mBindListeners.add((IBindSdkInfoListener) args[0]);
                break;
            case 10033:
                // Boolean.TRUE.equals treats null or any non-Boolean value as false.
                NsdUtils.setDnssdEnabledFromLocalConfig(Boolean.TRUE.equals(args[0]));
                return null;
            case 10057:
                DLNAOptionUtils.setEnableSinkSsdpServer(Boolean.TRUE.equals(args[0]));
                return null;
            case 10058:
                // Passing false sets the level to ERROR, which drops every line but errors.
                Logger.setLogLevel(Boolean.TRUE.equals(args[0]) ? Log.DEBUG : Log.ERROR);
                return null;
            case 10059:
                // JmDNS is the only DNS-SD helper (NsdUtils.getNsdType), so there is nothing to force.
                return null;
            default:
                if (mServerProxy != null) {
                    mServerProxy.setOption(opt, args);
                }
        }
        // Every receiver gets the call, and the first non-null answer is kept. For example, with
        // "BDLink,BDDLNA", if BDLink answers null and BDDLNA answers "x", the result is "x".
        Object result = null;
        for (ICastSink sink : mSinks.values()) {
            Object value = sink.setOption(opt, args);
            result = result != null ? result : value;
        }
        return result;
    }

    public Object getOption(int opt, Object... args) {
        for (ICastSink sink : mSinks.values()) {
            Object value = sink.getOption(opt, args);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** Each protocol with its version, as "BDLink:2.1.7.1005-tdx,BDDLNA:2.1.7.1005-tdx". */
    public String getProtocolsVersion() {
        // Lists only names that have a receiver, in the listed order; before option 10009 the
        // result is an empty string.
        List<String> versions = new ArrayList<>();
        for (Map.Entry<String, ICastSink> entry : mSinks.entrySet()) {
            versions.add(entry.getKey() + ":" + entry.getValue().getVersion());
        }
        return TextUtils.join(",", versions);
    }

    /** Replaces the protocol parts by those of the comma list; unknown names only reach the advertising. */
    private void setProtocols(String names) {
        // New receivers are created and wired before the old ones are destroyed and the old proxy
        // stopped. The fields are assigned last.
        Map<String, ICastSink> sinks = new LinkedHashMap<>();
        List<String> protocols = new ArrayList<>();
        // An empty string yields the single name "", which has no receiver. For a name listed
        // twice, the list keeps both entries while the map keeps only the later receiver.
        for (String name : names.split(",")) {
            protocols.add(name.trim());
            ICastSink sink = createSink(name.trim());
            if (sink != null) {
                // The listener captures its own receiver, so the answer goes back to the receiver
                // that asked.
                sink.setPreemptListener(new IPreemptListener() {
                    @Override
                    public void onPreempt(String protocol, ClientInfo clientInfo) {
                        sink.notifyPreempt(allowPreempt(protocol, clientInfo), clientInfo);
                    }
                });
                sinks.put(name.trim(), sink);
            }
        }
        for (ICastSink old : mSinks.values()) {
            old.destroy();
        }
        if (mServerProxy != null) {
            mServerProxy.stopServer();
        }
        // The proxy is built around the BDLink receiver, which is null when BDLink is not listed.
        ServerProxy proxy = new ServerProxy(sinks.get(ByteCastSink.BDLINK), null);
        proxy.addProtocols(protocols);
        mSinks = sinks;
        mProtocols = protocols;
        mServerProxy = proxy;
    }

    private static ICastSink createSink(String name) {
        // Names must match the constants exactly (after trimming, case-sensitive); any other name
        // is logged and gets no receiver.
        switch (name) {
            case ByteCastSink.BDLINK:
                return new BDLinkSinkWrapper();
            case ByteCastSink.BDDLNA:
                return new BDDLNASinkWrapper();
            case ByteCastSink.LELINK:
                return new LelinkSinkWrapper();
            default:
                Logger.w(TAG, "no receiver for protocol " + name);
                return null;
        }
    }

    /**
     * FREE lets every new cast through. While a cast is on (the player's state is neither STOPPED
     * nor NO_MEDIA_PRESENT), AVOID_HARASS lets through only the sender casting, and RESTRICTED none.
     */
    private boolean allowPreempt(String protocol, ClientInfo clientInfo) {
        IReverseControl control = mReverseControl;
        // With no reverse control, or no cast let through yet, the state is null, so no cast
        // counts as on and the new cast is allowed.
        String state = control == null || mCastingIp == null ? null : control.getPlayState();
        boolean casting = state != null && !"STOPPED".equals(state) && !"NO_MEDIA_PRESENT".equals(state);
        // Example: mode AVOID_HARASS, mCastingIp set to ip A, and state "PLAYING". A sender from
        // ip A is allowed and one from ip B is refused; under RESTRICTED both are refused.
        // clientInfo must not be null.
        boolean allow = mPreemptMode == ByteCastSink.PREEMPT_MODE_FREE || !casting
                || (mPreemptMode == ByteCastSink.PREEMPT_MODE_AVOID_HARASS && TextUtils.equals(mCastingIp, clientInfo.ip));
        Logger.i(TAG, "onPreempt, protocol:" + protocol + ", ip:" + clientInfo.ip + ", mode:" + mPreemptMode
                + ", state:" + state + ", allow:" + allow);
        // Only an allowed cast moves mCastingIp, so a refused sender never takes over the casting
        // ip.
        if (allow) {
            mCastingIp = clientInfo.ip;
        }
        return allow;
    }
}
