/*
 * A sink is set up through bindSdk, whose listener gets the outcome, and its server runs between
 * startServer and stopServer. Server state and casts arrive on the IServerListener given to
 * setServerListener. Play commands, preemption questions and messages go to the other listeners it
 * is handed.
 */
package com.zaltatro.cast.common.api;

import android.content.Context;

import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServiceInfo;

import java.util.List;

/**
 * One cast protocol on the receiver side (BDLink, BDDLNA, LeLink wrappers). Every protocol binds,
 * starts, stops and reports its server; the other members have defaults that do nothing or answer
 * nothing, for the protocols that lack them.
 */
public interface ICastSink {
    void bindSdk(Context context, String appId, String appKey, String appSecret, IBindSdkListener listener);

    void startServer(String name);

    void stopServer();

    void destroy();

    void setServerListener(IServerListener listener);

    /**
     * Keys are ints with variadic values; 10057, for one, turns the sink's SSDP server on.
     */
    Object setOption(int key, Object... values);

    String getVersion();

    /**
     * The default answers null for any key.
     */
    default Object getOption(int key, Object... values) {
        return null;
    }

    default void setPrivateChannel(String channel) {
    }

    default void setDebugMode(boolean enable) {
    }

    /**
     * The default neither sends nor calls the listener back.
     */
    default void send(ServiceInfo serviceInfo, String msg, ISendResultListener listener) {
    }

    default String sendSync(ServiceInfo serviceInfo, String msg) {
        return null;
    }

    /**
     * The default returns null, not an empty list.
     */
    default List<ServiceInfo> getRegisterList() {
        return null;
    }

    default void setActionListener(IActionListener listener) {
    }

    default void setReverseControl(IReverseControl reverseControl) {
    }

    default void setPreemptListener(IPreemptListener listener) {
    }

    /**
     * Answers an IPreemptListener question: allow decides whether the sender in clientInfo takes
     * over.
     */
    default void notifyPreempt(boolean allow, ClientInfo clientInfo) {
    }

    default void setMessageListener(IMessageListener listener) {
    }

    default void setBrowseDataListener(IBrowseDataListener listener) {
    }

    default ServiceInfo getServiceInfo() {
        return null;
    }

    default void setMultipleCast(boolean enable) {
    }

    default void setMultipleReverseControl(IMultipleReverseControl reverseControl) {
    }

    default IMultipleActiveControl getMultipleActiveControl() {
        return null;
    }

    /**
     * SSDP advertising has its own start and stop, apart from startServer.
     */
    default void startSsdpServer(String serverName) {
    }

    default void stopSsdpServer() {
    }

    default void setSsdpPrivateChannel(String channel) {
    }
}
