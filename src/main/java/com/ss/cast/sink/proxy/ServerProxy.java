/*
 * Fans every IServer call out to three advertisers (NSD, BLE and SSDP), built here from the same
 * BDLink and ByteLink sinks, so callers drive all discovery channels through one object. Each
 * method forwards its arguments unchanged, always in the order NSD, BLE, then SSDP.
 */
package com.ss.cast.sink.proxy;

import android.content.Context;

import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.ss.cast.sink.api.IServer;
import com.ss.cast.sink.ble.BleServer;
import com.ss.cast.sink.nsd.NsdServer;
import com.ss.cast.sink.upnp.SsdpServer;

import java.util.List;

public class ServerProxy implements IServer {

    final private IServer mSsdpServer;
    final private IServer mNsdServer;
    final private IServer mBleServer;

    /**
     * All three servers get the same two sink references, so they advertise the same sink state.
     */
    public ServerProxy(ICastSink bdlinkSink, ICastSink bytelinkSink) {
        mNsdServer = new NsdServer(bdlinkSink, bytelinkSink);
        mBleServer = new BleServer(bdlinkSink, bytelinkSink);
        mSsdpServer = new SsdpServer(bdlinkSink, bytelinkSink);
    }

    @Override
    public void bindSdk(Context context) {
        if (mNsdServer != null) {
            mNsdServer.bindSdk(context);
        }
        if (mBleServer != null) {
            mBleServer.bindSdk(context);
        }
        mSsdpServer.bindSdk(context);
    }

    @Override
    public void startServer(String serviceName, List<String> protocols) {
        if (mNsdServer != null) {
            // The same list object goes to all three servers; each one copies or keeps it as its
            // own code decides.
            mNsdServer.startServer(serviceName, protocols);
        }
        if (mBleServer != null) {
            mBleServer.startServer(serviceName, protocols);
        }
        mSsdpServer.startServer(serviceName, protocols);
    }

    @Override
    public void stopServer() {
        if (mNsdServer != null) {
            mNsdServer.stopServer();
        }
        if (mBleServer != null) {
            mBleServer.stopServer();
        }
        mSsdpServer.stopServer();
    }

    @Override
    public void reStartServer() {
        if (mNsdServer != null) {
            // Each server restarts with the name and protocols it stored itself, so no arguments
            // are needed here.
            mNsdServer.reStartServer();
        }
        if (mBleServer != null) {
            mBleServer.reStartServer();
        }
        mSsdpServer.reStartServer();
    }

    @Override
    public void addProtocols(List<String> protocols) {
        if (mNsdServer != null) {
            mNsdServer.addProtocols(protocols);
        }
        if (mBleServer != null) {
            mBleServer.addProtocols(protocols);
        }
        mSsdpServer.addProtocols(protocols);
    }

    @Override
    public void setOption(int key, Object... obj) {
        if (mNsdServer != null) {
            // Passing the Object[] straight into the varargs parameter forwards that same array
            // instead of wrapping it, so each server sees the caller's obj[0]. NsdServer acts only
            // on key 100060.
            mNsdServer.setOption(key, obj);
        }
        if (mBleServer != null) {
            mBleServer.setOption(key, obj);
        }
        mSsdpServer.setOption(key, obj);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        if (mNsdServer != null) {
            // Each server applies the channel by its own rules; NsdServer ignores empty values.
            mNsdServer.setPrivateChannel(privateChannel);
        }
        if (mBleServer != null) {
            mBleServer.setPrivateChannel(privateChannel);
        }
        mSsdpServer.setPrivateChannel(privateChannel);
    }

    @Override
    public void setDebugMode(boolean bDebug) {
        if (mNsdServer != null) {
            mNsdServer.setDebugMode(bDebug);
        }
        if (mBleServer != null) {
            mBleServer.setDebugMode(bDebug);
        }
        mSsdpServer.setDebugMode(bDebug);
    }

    @Override
    public void setServerListener(IServerListener listener) {
        if (mNsdServer != null) {
            // The same listener instance receives the errors of all three servers.
            mNsdServer.setServerListener(listener);
        }
        if (mBleServer != null) {
            mBleServer.setServerListener(listener);
        }
        mSsdpServer.setServerListener(listener);
    }
}
