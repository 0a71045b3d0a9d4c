/*
 * Adapts a long-connection service, looked up through ServiceManager, to the ILongConnectionApi
 * that the cast SDK calls. init stores the SDK's params in the companion and asks the service to
 * connect. It then starts a sync client whose listener forwards incoming bytes, text and
 * connection events to the params' receiver. Outgoing messages go through the sync client only
 * while the service reports connected: first as a report item, then as raw bytes if that attempt
 * throws. A device-register listener added at construction retries the connection whenever device
 * config or ids change.
 */
package com.alvabex.tv.cast.initializer.longconnect

import android.content.Context
import com.bytedance.ott.common.api.spi.ILongConnectionApi
import com.bytedance.ott.common.api.spi.ILongConnectionSendMessageCallback
import com.bytedance.ott.common.bean.LongConnectionInitParams
import com.bytedance.sync.interfaze.ISyncClient
import com.alvabex.android.tv.connection.CastSyncSDKManager
import com.alvabex.android.tv.connection.abs.ILongConnectionService
import com.alvabex.android.tv.connection.listener.ILongConnectionCommonMessageListener
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.tv.cast.compat.StringFactoryCompat
import com.alvabex.tv.cast.initializer.utils.AppLogReporter
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.jupiter.builddependencies.dependency.ServiceManager
import com.ss.android.common.applog.TeaAgent
import com.ss.android.deviceregister.DeviceRegisterManager

class LongConnectionImpl : ILongConnectionApi {

    companion object {
        /**
         * Shared by every instance: the SDK hands its receiver to whichever instance it was given,
         * and CastApplication reads it through the class at start.
         */
        private var params: LongConnectionInitParams? = null

        /**
         * Returns null until some instance's init has run; the message listener's callbacks then
         * do nothing.
         */
        fun getParams(): LongConnectionInitParams? = params

        /**
         * Until both the server device id and the install id are present, the service is not asked
         * to reconnect.
         */
        fun ensureConnected() {
            CastPluginUtils.runSafely {
                if (!hasDeviceIds()) {
                    return@runSafely
                }
                val service = ServiceManager.getService(ILongConnectionService::class.java)
                // When no service is registered, the null-safe call does nothing.
                service?.makeSureConnected()
            }
        }

        fun isServiceConnected(): Boolean {
            // Stays false unless the block sets it, for example when no service is registered.
            var result = false
            CastPluginUtils.runSafely {
                val service = ServiceManager.getService(ILongConnectionService::class.java)
                result = service?.isConnected() ?: false
            }
            return result
        }

        fun isLongConnectionSupported(): Boolean {
            var result = false
            CastPluginUtils.runSafely {
                val service = ServiceManager.getService(ILongConnectionService::class.java)
                result = service?.isSupportLongConnection() ?: false
            }
            return result
        }

        /**
         * Both ids must be non-null and non-empty; either one missing blocks reconnection.
         */
        private fun hasDeviceIds() = !TeaAgent.getServerDeviceId().isNullOrEmpty() &&
                !TeaAgent.getInstallId().isNullOrEmpty()
    }

    /**
     * All three events run the same check, so whichever event arrives once both ids exist triggers
     * the reconnect.
     */
    class DeviceConfigListener : DeviceRegisterManager.OnDeviceConfigUpdateListener {
        override fun onRemoteConfigUpdate(changed: Boolean, loaded: Boolean) {
            ensureConnected()
        }

        override fun onDidLoadLocally(loaded: Boolean) {
            ensureConnected()
        }

        override fun onDeviceRegistrationInfoChanged(deviceId: String, installId: String) {
            ensureConnected()
        }
    }

    private val deviceConfigListener = DeviceConfigListener()

    init {
        // Registered at construction, before init. Early events are harmless because
        // ensureConnected does not read params.
        DeviceRegisterManager.addOnDeviceConfigUpdateListener(deviceConfigListener)
    }

    override fun init(params: LongConnectionInitParams) {
        // Params are stored before the sync listener starts. Otherwise a message arriving in
        // between would find no receiver: onBytes would fall back to false and the text would be
        // dropped.
        LongConnectionImpl.params = params
        ensureConnected()
        syncClient = CastSyncSDKManager.startDataUpdateListener(messageListener)
    }

    override fun isConnected(): Boolean {
        return isServiceConnected()
    }

    override fun sendMessage(
        msg: String,
        msgId: String,
        callback: ILongConnectionSendMessageCallback?
    ) {
        // When not connected, nothing is sent and the callback gets false at once.
        if (isConnected()) {
            sendViaSyncClient(msg, msgId, callback)
        } else {
            callback?.onResult(false)
            CastLogger.te("LongConnectionImpl", "long connection is not connected")
        }
    }

    private fun sendViaSyncClient(
        msg: String,
        msgId: String,
        callback: ILongConnectionSendMessageCallback?
    ) {
        kotlin.runCatching {
            // The first attempt wraps the message in a single report item carrying the msgId and
            // the UTF-8 bytes.
            val reportItems = arrayListOf<ISyncClient.ReportItem>()
            reportItems.add(ISyncClient.ReportItem().also { it.msgId = msgId })
            reportItems.last().data = msg.toByteArray(Charsets.UTF_8)
            val result = syncClient?.sendMsg(
                HostApplicationUtils.getApplication() as Context,
                reportItems
            )
            // The result is true only for a non-null, successful result, so a null syncClient
            // (before init) reports false.
            callback?.onResult(result?.isSuccess() == true)
            result?.takeIf {
                !it.isSuccess
            }?.let {
                CastLogger.te("LongConnectionImpl", "long connection sendMessage $it $msg")
            }
        }.onFailure {
            // Fall back to sending the raw message bytes
            AppLogReporter.logDebugEvent("cloud sendMsg $it")
            // This fallback carries no msgId, and it is not wrapped in runCatching. An exception
            // thrown here propagates to the caller of sendMessage.
            val result = syncClient?.sendMsg(
                HostApplicationUtils.getApplication() as Context,
                msg.toByteArray(Charsets.UTF_8)
            )
            callback?.onResult(result?.isSuccess() == true)
            result?.takeIf {
                !it.isSuccess
            }?.let {
                CastLogger.te("LongConnectionImpl", "long connection sendMessage $it $msg")
            }
        }
    }

    /**
     * Null until init assigns the client returned by startDataUpdateListener.
     */
    private var syncClient: ISyncClient? = null

    private val messageListener = object : ILongConnectionCommonMessageListener {

        override fun onMessageIntercept(data: ByteArray): Boolean {
            // Returns the receiver's onBytes answer, or false when there are no params or no
            // receiver.
            return getParams()?.messageReceiverListener?.onBytes(data) ?: false
        }

        override fun onReceiveMessage(data: ByteArray) {
            // The bytes are decoded as UTF-8 before being passed to onText.
            getParams()?.messageReceiverListener?.onText(StringFactoryCompat.fromBytesWithCharset(data, Charsets.UTF_8))
        }

        override fun onConnected() {
            getParams()?.messageReceiverListener?.onStart()
        }

        override fun onDisconnect() {
            getParams()?.messageReceiverListener?.onStart()
        }
    }
}
