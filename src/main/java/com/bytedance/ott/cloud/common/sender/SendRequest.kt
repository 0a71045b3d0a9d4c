/*
 * Holds one outgoing cloud command with its callback, error code, sender and message types, and
 * creation time. The properties have private setters, so values can only come from
 * Builder.build(), which copies each builder field onto a fresh instance. Builder fields that are
 * never set keep their defaults: a null command and callback, error code 0, and UNKNOWN types.
 */
package com.bytedance.ott.cloud.common.sender

import com.bytedance.ott.cloud.common.request.SenderInfo

/**
 * The private constructor makes Builder the only way to create an instance.
 */
class SendRequest private constructor() {
    var command: SenderInfo? = null
        private set
    var callback: Sender? = null
        private set
    var errorCode: Int = 0
        private set
    var timestamp: Long = 0L
        private set
    var senderType: SenderType = SenderType.UNKNOWN
        private set
    var messageType: MessageType = MessageType.UNKNOWN
        private set

    class Builder {
        private var command: SenderInfo? = null
        private var callback: Sender? = null
        private var errorCode: Int = 0
        private var senderType: SenderType = SenderType.UNKNOWN
        private var messageType: MessageType = MessageType.UNKNOWN

        fun withCommand(command: SenderInfo) = apply {
            this.command = command
        }

        fun withSenderType(senderType: SenderType) = apply {
            this.senderType = senderType
        }

        fun withMessageType(messageType: MessageType) = apply {
            this.messageType = messageType
        }

        fun withErrorCode(errorCode: Int) = apply {
            this.errorCode = errorCode
        }

        fun withCallback(callback: Sender) = apply {
            this.callback = callback
        }

        fun build() = SendRequest().also {
            it.command = command
            it.messageType = messageType
            it.senderType = senderType
            it.callback = callback
            it.errorCode = errorCode
            // The timestamp is wall-clock milliseconds at build time; the builder offers no way to
            // set it.
            it.timestamp = System.currentTimeMillis()
        }
    }
}
