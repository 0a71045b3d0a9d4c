// Stand-in for the long-connection sync SDK's client: sends report items or raw bytes upstream.
package com.bytedance.sync.interfaze;

import android.content.Context;

import java.util.List;

public interface ISyncClient {
    SendResult sendMsg(Context context, List<ReportItem> items);

    SendResult sendMsg(Context context, byte[] data);

    class ReportItem {
        public String msgId;
        public byte[] data;
    }

    class SendResult {
        private final boolean success;
        private final String message;

        public SendResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() { return success; }

        @Override
        public String toString() { return "SendResult{success=" + success + ", message=" + message + "}"; }
    }
}
