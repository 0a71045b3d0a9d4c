/*
 * Passed to ILongConnectionApi.init to carry the MessageReceiver that gets incoming data; the
 * field stays null until setMessageReceiverListener is called.
 */
package com.bytedance.ott.common.bean;

import com.bytedance.ott.common.api.spi.MessageReceiver;

public final class LongConnectionInitParams {
    private MessageReceiver messageReceiverListener;

    public final MessageReceiver getMessageReceiverListener() {
        return this.messageReceiverListener;
    }

    public final void setMessageReceiverListener(MessageReceiver messageReceiverListener) {
        this.messageReceiverListener = messageReceiverListener;
    }
}
