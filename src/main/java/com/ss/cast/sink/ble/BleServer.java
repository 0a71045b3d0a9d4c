/*
 * Builds one BLE advertisement from the BDLink receiver's ip and port and starts it at most once
 * until stopServer. startServer, stopServer and addProtocols share the protocol list and the
 * advertiser under the object's lock. A start returns without advertising unless option 10020 has
 * enabled it, a BDLink receiver exists, "BDLink" is listed and nothing is advertising yet. bindSdk
 * must have supplied the Context before an enabled start. A failure reported later through the
 * callback clears the advertiser, so the next start tries again.
 */
package com.ss.cast.sink.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.sink.api.IServer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Advertises the BDLink receiver over Bluetooth LE, so that a sender nearby learns its address
 * without the LAN's multicast: service data under a UUID made from the service type ("_BDLink._tcp."
 * or the private channel's), holding the BDLink ip (4 bytes) and port (2 bytes). Off until option
 * 10020 (OPTION_SET_BLE_SWITCH) turns it on before a start; where the device has no LE advertiser
 * (Bluetooth off or missing) a start does nothing.
 */
public class BleServer implements IServer {
    private static final String TAG = "BleServer";
    private static final int OPTION_SET_BLE_SWITCH = 10020;

    private final ICastSink mBdlinkSink;
    /**
     * startServer merges names into this list, and addProtocols replaces it.
     */
    private final List<String> mProtocols = new ArrayList<>();
    private Context mContext;
    private boolean mEnabled;
    private String mServiceName;
    /**
     * Read only when a start builds the advertisement, so a running advertisement keeps its old
     * UUID until reStartServer.
     */
    private String mServiceType = "_BDLink._tcp.";
    private BluetoothLeAdvertiser mAdvertiser;

    private final AdvertiseCallback mCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Logger.i(TAG, "advertising " + mServiceName);
        }

        @Override
        public void onStartFailure(int errorCode) {
            Logger.w(TAG, "advertising failed, errorCode:" + errorCode);
            // Cleared under the same lock as startServer, whose guard then lets a later start
            // retry.
            synchronized (BleServer.this) {
                mAdvertiser = null;
            }
        }
    };

    public BleServer(ICastSink bdlinkSink, ICastSink bytelinkSink) {
        mBdlinkSink = bdlinkSink;
    }

    @Override
    public void bindSdk(Context context) {
        mContext = context;
    }

    @Override
    public void setServerListener(IServerListener listener) {
    }

    @Override
    public synchronized void startServer(String serviceName, List<String> protocols) {
        mServiceName = serviceName;
        // Iterates over a copy, because reStartServer passes mProtocols itself and adding to it
        // while iterating would fail.
        for (String protocol : new ArrayList<>(protocols)) {
            if (!mProtocols.contains(protocol)) mProtocols.add(protocol);
        }
        if (!mEnabled || mBdlinkSink == null || !mProtocols.contains("BDLink") || mAdvertiser != null) {
            return;
        }
        ServiceInfo info = mBdlinkSink.getServiceInfo();
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (info == null || advertiser == null) {
            Logger.w(TAG, "startServer, no LE advertiser or no BDLink address: " + info);
            return;
        }
        ByteBuffer address = ByteBuffer.allocate(6);
        for (String part : info.ip.split("\\.")) {
            address.put((byte) Integer.parseInt(part));
        }
        // Narrowing to a short keeps the low 16 bits, so a port above 32767 still comes back whole
        // when read as unsigned.
        address.putShort((short) info.port);
        AdvertiseSettings settings = new AdvertiseSettings.Builder().setConnectable(false).build();
        AdvertiseData data = new AdvertiseData.Builder().addServiceData(
                new ParcelUuid(UUID.nameUUIDFromBytes(mServiceType.getBytes(StandardCharsets.UTF_8))), address.array()).build();
        try {
            advertiser.startAdvertising(settings, data, mCallback);
            // Set once the call returns; the asynchronous failure callback may clear it again.
            mAdvertiser = advertiser;
        } catch (SecurityException e) {
            // A refused start leaves mAdvertiser null, so a later start tries again.
            Logger.e(TAG, "startServer, advertising not permitted", e);
        }
    }

    @Override
    public synchronized void stopServer() {
        if (mAdvertiser != null) {
            mAdvertiser.stopAdvertising(mCallback);
            mAdvertiser = null;
        }
    }

    @Override
    public void reStartServer() {
        // The two calls lock separately, so another thread's start or stop can run between them.
        stopServer();
        startServer(mServiceName, mProtocols);
    }

    @Override
    public synchronized void addProtocols(List<String> protocols) {
        mProtocols.clear();
        mProtocols.addAll(protocols);
    }

    @Override
    public void setPrivateChannel(String privateChannel) {
        // A null or empty channel keeps the current service type.
        if (!TextUtils.isEmpty(privateChannel)) {
            mServiceType = String.format("_%s._tcp.", privateChannel);
        }
    }

    @Override
    public void setDebugMode(boolean enable) {
    }

    @Override
    public void setOption(int key, Object... obj) {
        // Other keys, a missing argument or a non-Boolean value leave the switch unchanged.
        if (key == OPTION_SET_BLE_SWITCH && obj.length > 0 && obj[0] instanceof Boolean) {
            mEnabled = (Boolean) obj[0];
        }
    }
}
