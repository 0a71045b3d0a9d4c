/*
 * Declares the operations a BDLink sink exposes: binding to a context, server and SSDP lifecycle,
 * sending messages to registered services, and registering listeners for server events, playback
 * actions, reverse-control queries, preemption, messages and browse data. Service descriptions use
 * BDLinkServiceInfo, and the message listener is the api package's own type, while the other
 * callback interfaces are shared with the common cast layer.
 */
package com.zaltatro.link.sink.impl;

import android.content.Context;

import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.link.sink.api.BDLinkServiceInfo;
import com.zaltatro.link.sink.api.IActionControl;
import com.zaltatro.link.sink.api.IMessageListener;

import java.util.List;

public interface IBDLinkSink {

    void bindSdk(Context context);

    void setPrivateChannel(String privateChannel);

    void startServer(String uri);

    void stopServer();

    void send(BDLinkServiceInfo serviceInfo, String bdLinkMessage, ISendResultListener listener);

    String sendSync(BDLinkServiceInfo serviceInfo, String bdLinkMessage);

    List<BDLinkServiceInfo> getRegisterList();

    void setServerListener(IServerListener listener);

    void setActionListener(IActionListener actionListener);

    void setReverseControl(IReverseControl reverseControl);

    void setPreemptListener(IPreemptListener preemptListener);

    /**
     * Returns an IActionControl, a control object, whereas the other getter returns the list of
     * registered services.
     */
    IActionControl getActionControl();

    void setMessageListener(IMessageListener listener);

    void setBrowseDataListener(IBrowseDataListener listener);

    void setDebugMode(boolean isDebuggable);

    void destroy();

    void setMultipleCast(boolean isMultipleCast);

    void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl);

    void notifyPreempt(boolean isPreempt, ClientInfo clientInfo);

    void startSsdpServer(String serverName);

    void stopSsdpServer();

    void setSsdpPrivateChannel(String channel);
}
