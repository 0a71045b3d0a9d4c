/*
 * Public entry point of the sink side. Every interface method forwards its arguments unchanged to
 * one BDLinkSinkImpl created with this object, so state such as server status, listeners and
 * registered services lives in that instance. This class adds no checks, threading or null
 * handling, and calls reach the implementation in whatever order the caller makes them. Two extra
 * methods outside IBDLinkSink expose the implementation's HTTP port and its service description.
 */
package com.zaltatro.link.sink.api;

import android.content.Context;

import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.link.sink.impl.BDLinkSinkImpl;
import com.zaltatro.link.sink.impl.IBDLinkSink;

import java.util.List;

public class BDLinkSink implements IBDLinkSink {

    /**
     * Created along with this object and never reassigned here, so each BDLinkSink drives exactly
     * one implementation for its whole life, including after destroy.
     */
    private BDLinkSinkImpl impl = new BDLinkSinkImpl();

    public BDLinkSink() {
    }

    @Override
    public void bindSdk(Context context) {
        impl.bindSdk(context);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        impl.setPrivateChannel(privateChannel);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        impl.setDebugMode(isDebug);
    }

    @Override
    public void startServer(String sinkName) {
        impl.startServer(sinkName);
    }

    @Override
    public void stopServer() {
        impl.stopServer();
    }

    @Override
    public void setServerListener(IServerListener listener) {
        impl.setServerListener(listener);
    }

    @Override
    public void setReverseControl(IReverseControl reverseControl) {
        impl.setReverseControl(reverseControl);
    }

    @Override
    public void setActionListener(IActionListener listener) {
        impl.setActionListener(listener);
    }

    @Override
    public IActionControl getActionControl() {
        return impl.getActionControl();
    }

    @Override
    public void setPreemptListener(IPreemptListener listener) {
        impl.setPreemptListener(listener);
    }

    @Override
    public void notifyPreempt(boolean isYes, ClientInfo clientInfo) {
        impl.notifyPreempt(isYes, clientInfo);
    }

    @Override
    public void destroy() {
        impl.destroy();
    }

    @Override
    public void send(BDLinkServiceInfo serviceInfo, String command, ISendResultListener listener) {
        impl.send(serviceInfo, command, listener);
    }

    @Override
    public String sendSync(BDLinkServiceInfo serviceInfo, String command) {
        return impl.sendSync(serviceInfo, command);
    }

    @Override
    public List<BDLinkServiceInfo> getRegisterList() {
        return impl.getRegisterList();
    }

    @Override
    public void setMessageListener(IMessageListener messageListener) {
        impl.setMessageListener(messageListener);
    }

    @Override
    public void setMultipleCast(boolean setMultipleCast) {
        impl.setMultipleCast(setMultipleCast);
    }

    @Override
    public void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl) {
        impl.setMultipleReverseControl(multipleReverseControl);
    }

    @Override
    public void setBrowseDataListener(IBrowseDataListener browseDataListener) {
        impl.setBrowseDataListener(browseDataListener);
    }

    /**
     * The SSDP server has its own start, stop and private-channel calls, separate from startServer
     * and setPrivateChannel.
     */
    @Override
    public void startSsdpServer(String name) {
        impl.startSsdpServer(name);
    }

    @Override
    public void stopSsdpServer() {
        impl.stopSsdpServer();
    }

    @Override
    public void setSsdpPrivateChannel(String channel) {
        impl.setSsdpPrivateChannel(channel);
    }

    /**
     * Not part of IBDLinkSink, so it is reachable only through a BDLinkSink reference; the value
     * comes from the implementation's getHTTPPort.
     */
    public int getPort() {
        return impl.getHTTPPort();
    }

    /**
     * Also outside the interface; returns the implementation's BDLinkServiceInfo for this sink.
     */
    public BDLinkServiceInfo getServiceInfo() {
        return impl.getServiceInfo();
    }
}
