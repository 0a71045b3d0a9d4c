/*
 * Runs a DLNA renderer sink as one service with id 1. Callers bind a Context and store a name, a
 * manufacturer and listeners through the setters, then call startServer. startServer checks the
 * network and, on a single worker thread, builds a fresh SinkDevice, copies the stored settings
 * onto it and starts it. stopServer queues the device's stop on the same thread, so it runs after
 * any start already queued, and blocks the caller for up to one second. Results go to the
 * IServerListener as onStart, onStop or onError codes 10008 (start failed), 10009 (nothing to
 * stop) and 10010 (setup failed), plus Monitor events.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.NetworkMonitor;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.threadpool.CastThreadExecutorsUtils;
import com.zaltatro.cast.common.threadpool.CastThreadFactory;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.InvalidDescriptionException;
import com.zaltatro.dlna.sink.api.IActionControl;

import java.util.concurrent.ExecutorService;

public class DLNASinkImpl implements IDLNASink {
    static final String TAG = "DLNASinkImpl";

    /**
     * These settings reach the device only inside startServer, so changing one while the server
     * runs has no effect until the next start.
     */
    String manufacturer;
    SinkDevice device;
    ActionControl actionControl = new ActionControl();
    String deviceName;
    IActionListener actionListener;
    IReverseControl reverseControl;
    IPreemptListener preemptListener;
    IMultipleReverseControl multipleReverseControl;
    boolean isMultipleCast = false;
    IServerListener serverListener;
    /**
     * One worker thread runs every start and stop in the order they were submitted, so device
     * setup and teardown never overlap.
     */
    private ExecutorService singleThreadExecutor = CastThreadExecutorsUtils.newSingleThreadExecutor(new CastThreadFactory("DlnaServer"));
    private Context context;
    private Object mLock = new Object();

    /**
     * Must be called before startServer, because the context feeds both the network check and
     * device setup; syncInitDevice reports error 10010 when the context is missing.
     */
    public void bindSdk(Context context, String appKey) {
        this.context = context;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public void setServerListener(IServerListener listener) {
        serverListener = listener;
    }

    @Override
    public void setReverseControl(IReverseControl reverseControl) {
        this.reverseControl = reverseControl;
    }

    @Override
    public void setActionListener(IActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public IActionControl getActionControl() {
        return actionControl;
    }

    @Override
    public void setPreemptListener(IPreemptListener listener) {
        preemptListener = listener;
    }

    @Override
    public void notifyPreempt(boolean needPreempt, ClientInfo clientInfo) {
        // Reads the field once because the worker thread in stopServer may set it to null between
        // the check and the call.
        SinkDevice device = this.device;
        if (device == null) {
            return;
        }
        device.notifyPreempt(needPreempt, clientInfo);
    }

    @Override
    public void setMultipleCast(boolean isMultipleCast) {
        this.isMultipleCast = isMultipleCast;
    }

    @Override
    public void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl) {
        this.multipleReverseControl = multipleReverseControl;
    }

    @Override
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    @Override
    public void startServer() {
        // Returns early on the caller's thread when no network is connected; the listener gets no
        // callback, only a log line and a Monitor event.
        if (NetworkMonitor.getCurrentNetworkType(context) == NetworkMonitor.NetworkType.NONE) {
            Logger.i(TAG, "start HTTP Server failure cause network not connected");
            Monitor.sendSinkEvent("BDDLNA_Start_Server_Info", "start server failure, cause network NONE");
            return;
        }

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Replaces any previous device; when setup fails it has already reported the
                // error.
                syncInitDevice();

                if (device == null) {
                    return;
                }

                device.setDeviceName(deviceName);
                device.setDLNAVersion("2.1.7.1005-tdx");
                device.setReverseControl(reverseControl);
                device.setDeviceListener(actionListener);
                device.setPreemptListener(preemptListener);
                device.setMultipleCast(isMultipleCast);
                device.setMultipleReverseControl(multipleReverseControl);
                device.setServerListener(serverListener);
                // An empty manufacturer leaves the device's own value in place.
                if (!TextUtils.isEmpty(manufacturer)) {
                    device.setManufacture(manufacturer);
                }
                boolean started = device.start();
                // The action control is given the device even when start failed.
                actionControl.setSinkDevice(device);
                if (started) {
                    if (serverListener != null) {
                        serverListener.onStart(1);
                        Logger.i(TAG, "onStart");
                    }
                    Monitor.sendSinkEvent("BDDLNA_Start_Server_Success", "");
                } else {
                    if (serverListener != null) {
                        serverListener.onError(1, 10008, -1);
                        Logger.i(TAG, "onError 10008 -1");
                    }
                    Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", "");
                }
            }
        });


    }

    @Override
    public void stopServer() {
        Logger.d(TAG, "stopServer");
        // With no device there is nothing to stop, so the listener gets error 10009 at once
        // instead of onStop.
        if (device == null) {
            if (serverListener != null) {
                serverListener.onError(1, 10009, -1);
                Logger.i(TAG, "onError 10009 -1");
            }
            return;
        }
        // A one-element array lets the lambda set the flag. The caller checks it under mLock, so a
        // stop that finishes before the caller reaches wait is not missed.
        final boolean[] stopped = {false};
        singleThreadExecutor.execute(() -> {
            if (device != null) device.stop();
            device = null;
            Logger.d(TAG, "will onStop, serviceId:" + 1);
            synchronized (mLock) {
                stopped[0] = true;
                mLock.notify();
            }
            // onStop fires after notify and outside the lock, so the caller may already have
            // returned before the listener hears about it.
            if (serverListener != null) {
                serverListener.onStop(1);
                Logger.i(TAG, "onStop");
            }
        });
        synchronized (mLock) {
            try {
                if (!stopped[0]) {
                    // The wait is bounded: if the stop is slow or queued behind a start, the
                    // caller returns after one second and the stop still completes later.
                    mLock.wait(1000);
                }
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Runs on the worker thread. It copies the description assets first, then builds the new
     * device before stopping the old one, so a failing constructor leaves the old device in place;
     * both failure paths report error 10010.
     */
    void syncInitDevice() {
        if (context == null) {
            Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", "context is null");
            if (serverListener != null) {
                serverListener.onError(1, 10010, -1);
            }
            return;
        }
        try {
            FileManager.init(context);
            SinkDevice newDevice = new SinkDevice(context);
            if (device != null) device.stop();
            device = newDevice;
        } catch (InvalidDescriptionException e) {
            Monitor.sendSinkEvent("BDDLNA_Start_Server_Failure", e.getMessage());
            if (serverListener != null) {
                serverListener.onError(1, 10010, -1);
            }
        }
    }


}
