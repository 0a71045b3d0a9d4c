// Stand-in for the host's long-connection sync manager. The plug-in registers its listener with
// startDataUpdateListener and sends through the returned client; every message sent is recorded (getSentMessages).
// The example host feeds inbound messages with receive(bytes) and connection changes with setConnected.
package com.alvabex.android.tv.connection;

import android.content.Context;

import com.alvabex.android.tv.connection.listener.ILongConnectionCommonMessageListener;
import com.bytedance.sync.interfaze.ISyncClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSyncSDKManager {
    private static final List<ILongConnectionCommonMessageListener> listeners = new CopyOnWriteArrayList<>();
    private static final List<byte[]> sent = new CopyOnWriteArrayList<>();

    private static final ISyncClient CLIENT = new ISyncClient() {
        @Override
        public SendResult sendMsg(Context context, List<ReportItem> items) {
            for (ReportItem item : items) sent.add(item.data);
            return new SendResult(true, "recorded " + items.size());
        }

        @Override
        public SendResult sendMsg(Context context, byte[] data) {
            sent.add(data);
            return new SendResult(true, "recorded");
        }
    };

    public static ISyncClient startDataUpdateListener(ILongConnectionCommonMessageListener listener) {
        listeners.add(listener);
        return CLIENT;
    }

    /** Hands one inbound message to each listener (onMessageIntercept is the SDK's check on outbound ones). */
    public static void receive(byte[] data) {
        for (ILongConnectionCommonMessageListener l : listeners) l.onReceiveMessage(data);
    }

    public static void setConnected(boolean connected) {
        for (ILongConnectionCommonMessageListener l : listeners) {
            if (connected) l.onConnected(); else l.onDisconnect();
        }
    }

    /** Every message the plug-in sent, oldest first. */
    public static List<byte[]> getSentMessages() { return new ArrayList<>(sent); }
}
