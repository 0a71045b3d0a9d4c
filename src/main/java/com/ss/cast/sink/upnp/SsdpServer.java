/*
 * Forwards SSDP server start and stop requests to the BDLink sink on one background thread, but
 * only while the sink SSDP server option is enabled and "BDLink" is among the stored protocols.
 * startServer stores the service name and merges protocols into a shared list, which addProtocols
 * replaces wholesale and reStartServer reuses. Because the executor has a single thread, a stop
 * queued before a start always runs before it.
 */
package com.ss.cast.sink.upnp;

import android.content.Context;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.threadpool.CastThreadExecutorsUtils;
import com.zaltatro.cast.common.threadpool.CastThreadFactory;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.ss.cast.sink.api.IServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SsdpServer implements IServer {

    private static final String TAG = SsdpServer.class.getSimpleName();

    private ICastSink mBytelinkSink;
    ICastSink mBdlinkSink;
    private final List<String> mProtocols = new ArrayList<>();
    private ExecutorService mSingleThreadExecutor = CastThreadExecutorsUtils.newSingleThreadExecutor(new CastThreadFactory("SsdpServer"));
    private String mServiceName;

    public SsdpServer(ICastSink mBdlinkSink, ICastSink mBytelinkSink) {
        this.mBdlinkSink = mBdlinkSink;
        this.mBytelinkSink = mBytelinkSink;
    }

    @Override
    public void setServerListener(IServerListener listener) {
    }

    @Override
    public void bindSdk(Context context) {
    }

    @Override
    public void startServer(final String serviceName, List<String> protocols) {
        Logger.d(TAG, "startServer");

        // When the option is off, the call returns before storing the name or protocols, so a
        // later reStartServer reuses whatever an earlier call stored.
        if (!DLNAOptionUtils.isEnableSinkSsdpServer()) {
            Logger.d(TAG, "startServer ssdp server is not open");
            return;
        }
        // Protocols accumulate across calls, each once; addProtocols is the call that replaces them.
        for (String protocol : new ArrayList<>(protocols)) {
            if (!mProtocols.contains(protocol)) mProtocols.add(protocol);
        }
        mServiceName = serviceName;
        // Only the "BDLink" entry triggers work; other protocols are stored but start nothing
        // here. The task uses the serviceName argument it captured, not the field.
        if ((mBdlinkSink != null) && mProtocols.contains("BDLink")) {
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBdlinkSink.startSsdpServer(serviceName);
                }
            });
        }
    }

    @Override
    public void stopServer() {
        Logger.d(TAG, "stopServer");

        if (!DLNAOptionUtils.isEnableSinkSsdpServer()) {
            Logger.d(TAG, "stopServer ssdp server is not open");
            return;
        }

        // The check reads the current list, so if addProtocols dropped "BDLink" after a start,
        // this stop never reaches the sink.
        if ((mBdlinkSink != null) && mProtocols.contains("BDLink")) {
            mSingleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBdlinkSink.stopSsdpServer();
                }
            });
        }
    }

    @Override
    public void reStartServer() {
        // The stop task is queued first, so the single executor thread finishes it before the
        // start task runs.
        stopServer();
        // Passing the stored list back in is harmless: startServer iterates over a copy, and every
        // entry is already present, so the list stays the same.
        startServer(mServiceName, mProtocols);
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public void setOption(int opt, Object... val) {
    }

    @Override
    public void addProtocols(List<String> protocols) {
        // This neither starts nor stops anything; the next start or stop call checks the new list.
        mProtocols.clear();
        mProtocols.addAll(protocols);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        // This runs on the caller's thread and is not gated by the SSDP server option.
        if (mBdlinkSink != null) {
            mBdlinkSink.setSsdpPrivateChannel(privateChannel);
        }
    }
}
