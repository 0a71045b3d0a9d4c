/*
 * Sends commands over a long-lived connection and handles what comes back, acting as the
 * connection's MessageReceiver. sendMessage2 builds an InfoMessage on the work handler and sends
 * it. On a successful send it parks the request in pendingMessages under its uuid with a 4-second
 * timeout. Incoming text goes through handleReceivedMessage to ReceiveMessageTask, which either
 * settles a parked request when the message is an ack or hands a command to CommandDispatcher.
 * onBytes checks pendingMessages and a small uuid cache to decide whether outgoing bytes are
 * intercepted.
 */
package com.bytedance.ott.cloud.common.sender

import android.os.SystemClock
import android.util.LruCache
import com.bytedance.ott.cloud.common.report.CastReporter
import com.bytedance.ott.common.api.spi.ILongConnectionApi
import com.bytedance.ott.common.api.spi.ILongConnectionSendMessageCallback
import com.bytedance.ott.common.api.spi.MessageReceiver
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.LongConnectionInitParams
import com.bytedance.ott.common.command2.CommandDispatcher
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common.utils.safeRun
import com.bytedance.ott.common.utils.workHandler
import com.google.gson.Gson
import com.alvabex.tv.cast.compat.StringFactoryCompat
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The gson parameter only serialises outgoing messages; incoming ones are always parsed with
 * GsonHolder.instance.
 */
class CloudMessageSender(
    private val connectionApi: ILongConnectionApi,
    private var gson: Gson = GsonHolder.instance
) : MessageReceiver {

    /**
     * One task is posted to the work handler per received text, so parsing, dispatch and ack
     * handling run on the same handler that runs the send timeouts.
     */
    internal inner class ReceiveMessageTask(private val message: String) : Runnable {
        override fun run() = safeRun {
            OttLogger.info(TAG, "receive message：$message")
            val messageModel: MessageModels.ResponseMessage =
                GsonHolder.instance.fromJson(message, MessageModels.ResponseMessage::class.java)

            // remove() hands back the request only once, so whichever comes first, the ack or the
            // 4000 ms timeout, settles the callback, and the other finds nothing. An ack for an
            // unknown or expired uuid reaches only the final report.
            if (messageModel.isAck()) {
                pendingMessages.remove(messageModel.uuid)?.let {
                    val success = messageModel.isSuccess
                    val action = it.command?.action.orEmpty()
                    val sendTime = it.command?.timestamp ?: 0L
                    logSendResult(action, true, success, sendTime, messageModel.uuid)

                    // A failed ack with no err_code gives the callback -1. A successful ack always
                    // sends 0 and an empty message.
                    val errorCode = messageModel.errCode ?: -1
                    val errorMsg = messageModel.errMsg ?: ""

                    val isAlreadyTvClosed = messageModel.senderType == SenderType.MOBILE.value
                    // This is timed from the request's own timestamp, while logSendResult above
                    // times from the command timestamp set when the message was built.
                    val costTime = System.currentTimeMillis() - it.timestamp
                    if (success) {
                        it.callback?.send(0, "")
                        CastReporter.reportSendResult(
                            isAlreadyTvClosed,
                            messageModel.uuid,
                            action,
                            costTime,
                            true,
                            errorCode,
                            errorMsg
                        )
                    } else {
                        it.callback?.send(errorCode, errorMsg)
                        CastReporter.reportSendResult(
                            isAlreadyTvClosed,
                            messageModel.uuid,
                            action,
                            costTime,
                            false,
                            errorCode,
                            errorMsg
                        )
                    }
                }
            } else {
                // Not an ack, so this is a command from the peer, timed with the timestamp the
                // peer put in its info.
                val action = messageModel.info?.action ?: ""
                val success = messageModel.isSuccess
                val sendTime = messageModel.info?.timestamp ?: 0L
                logSendResult(action, false, success, sendTime, messageModel.uuid)
                // The raw JSON is parsed again so the dispatcher gets the info object's original
                // text alongside the parsed model.
                val json = JSONObject(message)
                val infoStr = json.optJSONObject("info")?.toString()
                if (!infoStr.isNullOrEmpty() && messageModel.info != null) {
                    CommandDispatcher.accept(messageModel.info!!, infoStr)
                }
                // A missing or zero peer timestamp gives a cost of 0 rather than the full epoch.
                // For example, sent at 1000 and handled at 1250 gives 250 ms.
                val costTime = if (sendTime != 0L) System.currentTimeMillis() - sendTime else sendTime


                val uuid = messageModel.uuid
                val type = messageModel.info?.action ?: ""
                // Messages sent by a TV count as source receives and those sent by a mobile as
                // sink receives; any other senderType goes unreported here.
                if (messageModel.senderType == SenderType.TV.value) {
                    CastReporter.reportSourceReceiveResult(
                        uuid,
                        type,
                        costTime
                    )
                } else if (messageModel.senderType == SenderType.MOBILE.value) {
                    CastReporter.reportSinkReceiveResult(
                        uuid,
                        type,
                        costTime
                    )
                }
            }
            CastReporter.reportReceivedMessage(message)
        }
    }

    /**
     * Holds a request from a successful send until its ack or its timeout removes it. It is
     * reached from the connection's callbacks as well as the work handler.
     */
    private val pendingMessages = ConcurrentHashMap<String, SendRequest>()
    /**
     * Remembers the uuids of the last 10 messages onBytes let through. An eleventh evicts the
     * oldest, which would then pass again.
     */
    private val sentMessageCache = LruCache<String, String>(10)

    /**
     * initialized lives in the companion, so it is shared by all instances. A later instance built
     * while the connection is up does not register itself as the receiver.
     */
    init {
        if (!initialized || !connectionApi.isConnected()) {
            connectionApi.init(LongConnectionInitParams().apply {
                messageReceiverListener = this@CloudMessageSender
                initialized = true
            })
        }
    }

    /**
     * The callback gets 1 when not connected, 2 when the connection refuses the send, 3 on
     * timeout, and 0 or the peer's errCode from the ack.
     */
    fun sendMessage2(
        request: SendRequest,
        device: CloudDevice
    ) {
        if (!initialized || !connectionApi.isConnected()) {
            connectionApi.init(LongConnectionInitParams().apply {
                messageReceiverListener = this@CloudMessageSender
                initialized = true
            })
        }
        // If workHandler() returns null, nothing is sent and the callback is never called.
        workHandler()?.post {
            // The check is repeated on the handler because the init above may not have opened the
            // connection yet.
            if (!connectionApi.isConnected()) {
                val logStr = "connection not open"
                OttLogger.warn(TAG, logStr)
                request.callback?.send(1, logStr)
                CastReporter.reportSendFailed(
                    1,
                    "connection not open",
                    "{action:${request.command?.action}"
                )
                return@post
            }
            val messageModel = MessageModels.InfoMessage()
            messageModel.action = request.messageType.value
            // The sending side's ids come from the command, and the peer's come from the device,
            // with the raw port used as its app id. Other sender types keep the default ids.
            when (request.senderType) {
                SenderType.MOBILE -> {
                    messageModel.mobileAppId = request.command?.appId ?: 0
                    messageModel.mobileDeviceId = request.command?.deviceId
                    messageModel.tvAppId = device.getRawPort()
                    messageModel.tvDeviceId = device.getDeviceId()
                }

                SenderType.TV -> {
                    messageModel.tvAppId = request.command?.appId ?: 0
                    messageModel.tvDeviceId = request.command?.deviceId
                    messageModel.mobileAppId = device.getRawPort()
                    messageModel.mobileDeviceId = device.getDeviceId()
                }
                else -> {
                    // unknown
                }
            }
            messageModel.senderType = request.senderType.value
            // This stamps the caller's command object itself, and an ack is later logged against
            // this time.
            request.command?.timestamp = System.currentTimeMillis()
            messageModel.info = request.command
            if (request.errorCode > 0) {
                // The value is in seconds. For example, at 5000 s with errorCode 30, expireTs is
                // 5030.
                messageModel.expireTs = System.currentTimeMillis() / 1000 + request.errorCode
            }
            val messageStr = gson.toJson(messageModel)

            // remove sync log
            if (!messageStr.contains("\"action\":\"sync\"")) {
                OttLogger.error(TAG, "cloud send message：$messageStr")
            }
            CastReporter.reportSendStart(
                messageModel.senderType == SenderType.TV.value,
                messageModel.uuid,
                request.command?.action.orEmpty()
            )
            connectionApi.sendMessage(messageStr, messageModel.uuid, object : ILongConnectionSendMessageCallback {
                override fun onResult(success: Boolean) {
                    if (success) {
                        // Only a send the connection accepted is tracked, so only it can be acked,
                        // timed out or let through by onBytes.
                        pendingMessages[messageModel.uuid] = request
                        workHandler()?.postDelayed({
                            pendingMessages.remove(messageModel.uuid)?.let {
                                val logStr = "time out, is connected: ${connectionApi.isConnected()}"
                                OttLogger.warn(TAG, logStr)
                                it.callback?.send(3, logStr)
                                CastReporter.reportSendFailed(
                                    3,
                                    logStr,
                                    messageStr
                                )
                                val action = it.command?.action.orEmpty()
                                val costTime = System.currentTimeMillis() - it.timestamp
                                CastReporter.reportSendResult(
                                    messageModel.senderType == SenderType.TV.value,
                                    messageModel.uuid,
                                    action,
                                    costTime,
                                    false,
                                    3,
                                    logStr
                                )
                            }
                        }, 4000L)
                    } else {
                        // A refused send is never tracked, so no timeout follows and a late ack
                        // for it is ignored.
                        val logStr = "send message failed, long connection sdk return false"
                        OttLogger.warn(TAG, logStr)
                        request.callback?.send(2, logStr)
                        val action = request.command?.action.orEmpty()
                        val costTime = System.currentTimeMillis() - request.timestamp
                        CastReporter.reportSendResult(
                            messageModel.senderType == SenderType.TV.value,
                            messageModel.uuid,
                            action,
                            costTime,
                            false,
                            2,
                            logStr
                        )
                        CastReporter.reportSendFailed(
                            2,
                            logStr,
                            messageStr
                        )
                    }
                }
            })
            // This is reported as soon as sendMessage returns, whatever onResult later says.
            CastReporter.reportSentMessage(messageStr)
        }
    }

    fun handleReceivedMessage(message: String) {
        workHandler()?.post(ReceiveMessageTask(message))
    }

    /**
     * Nothing is needed when the connection starts.
     */
    override fun onStart() {

    }

    override fun onText(message: String) {
        handleReceivedMessage(message)
    }

    /**
     * Returns true to intercept the outgoing bytes, and false unless one of the checks below sets
     * it.
     */
    override fun onBytes(data: ByteArray): Boolean {
        var intercept = false
        safeRun {
            val now = SystemClock.uptimeMillis()
            val messageStr = StringFactoryCompat.fromBytesWithCharset(data, Charsets.UTF_8)
            val infoMessage = GsonHolder.instance.fromJson(messageStr, MessageModels.InfoMessage::class.java)
            // intercept messages that already timed out or were already sent
            if (!pendingMessages.containsKey(infoMessage.uuid)) {
                intercept = true
                OttLogger.info(TAG, "onMessageIntercept, time out, can not send $messageStr")
            }
            // A uuid already let through once is a repeat.
            if (sentMessageCache[infoMessage.uuid] != null) {
                intercept = true
                OttLogger.info(TAG, "onMessageIntercept, sync has send, can not send $messageStr")
            }
            // Only messages that pass are recorded, so a blocked one does not fill the cache.
            if (!intercept) {
                sentMessageCache.put(infoMessage.uuid, messageStr)
            }

            val cost = SystemClock.uptimeMillis() - now
            OttLogger.info(TAG, "onMessageIntercept intercept：$intercept, cost time $cost")
        }

        return intercept
    }

    /**
     * A sendTime of 0 makes the logged cost equal to the current epoch milliseconds.
     */
    private fun logSendResult(action: String, ack: Boolean, success: Boolean, sendTime: Long, uuid: String) {
        val costTime = System.currentTimeMillis() - sendTime
        OttLogger.info(
            TAG,
            "action：$action，ack：$ack, success：$success, costTime：${costTime}ms, uuid：$uuid"
        )
    }

    companion object {
        private val TAG = "MessageSender"

        /**
         * Volatile, so a flag set by one instance's init is seen by sends made on other threads.
         */
        @Volatile
        private var initialized = false
    }
}
