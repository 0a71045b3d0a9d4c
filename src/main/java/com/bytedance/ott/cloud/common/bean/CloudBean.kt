/*
 * Holds the settings a cloud SDK is configured with, and only its nested Builder fills them. A
 * subclass's Builder supplies create(), the with* methods collect values, and build() copies them
 * onto the new instance. The getters are read-only, several of them under two names.
 * applyDeviceName is the only way to change a field after build. The device id is kept as text and
 * parsed on every getDeviceId or getDid call.
 */
package com.bytedance.ott.cloud.common.bean

import android.content.Context
import com.bytedance.ott.cloud.common.api.CloudLogger
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.ILongConnectionApi
import com.bytedance.ott.common.api.spi.InfoCallback
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.JsonSource
import com.bytedance.ott.common.utils.safeRun
import com.bytedance.ott.common_entity.CastServiceManager
import org.json.JSONObject

@Suppress("PropertyName")
open class CloudBean {

    /**
     * Set by build to the builder context's application context.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private var context: Context? = null
        private set

    /**
     * Read back by getAppId, and it stays 0 when withLogLevel is never called.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private var mode: Int = 0
        private set

    /**
     * Kept as the raw string, and parseDeviceId turns it into a number on each read.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private var deviceId: String = ""
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    private var logger: CloudLogger? = null
        private set

    private var deviceName: String = ""

    /**
     * Starts as an empty object, so a config built without withCommonParams still has an object
     * here.
     */
    private var commonParams: JSONObject = JSONObject()
        private set

    private var listener: JsonMessageListener? = null
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    private var connectionApi: ILongConnectionApi? = null
        private set

    @Suppress("MemberVisibilityCanBePrivate")
    private var infoCallback: InfoCallback? = null
        private set

    private var featureFlags: FeatureFlags? = null

    fun getContext() = context
    fun getAppContext() = context
    // The app id travels in the builder's log-level slot.
    fun getAppId() = mode
    fun getDeviceId() = parseDeviceId()
    fun getDid() = parseDeviceId()
    fun getDeviceName() = deviceName
    fun applyDeviceName(deviceName: String) { this.deviceName = deviceName }
    fun getCommonParams() = commonParams
    fun getMessageListener() = listener
    fun getLongConnectionApi() = connectionApi
    fun getInfoCallback() = infoCallback
    /**
     * Returns the same object as getInfoCallback.
     */
    fun getNetworkApi() = infoCallback
    fun getFeatureFlags() = featureFlags
    fun getLogger() = logger

    /**
     * A non-empty deviceId is used first. The JsonSource service name is read only while the
     * result is still 0. For example, deviceId "42" gives 42, and deviceId "" with name "123"
     * gives 123.
     */
    fun parseDeviceId(): Long {
        // Example: deviceId "42" sets cid to 42, and the second block then leaves it alone because
        // cid is no longer 0.
        var cid: Long = 0
        safeRun {
            cid = if (deviceId.isNotEmpty()) deviceId.toLong() else 0
        }
        safeRun {
            val ds = CastServiceManager.getServiceOf(JsonSource::class.java)?.name
            // Example: deviceId "0" with service name "7" gives 7, since the first block produced
            // 0.
            if (cid == 0.toLong() && ds != null && ds.isNotEmpty()) cid = ds.toLong()
        }
        return cid
    }

    /**
     * Subclasses implement create to return a new instance of their config type; T fixes what
     * build returns.
     */
    @Suppress("UNCHECKED_CAST")
    abstract class Builder<T : CloudBean>(private val appContext: Context) {

        /**
         * These defaults match the config's own field defaults, so a value never set leaves that
         * field as a fresh instance has it.
         */
        private var mode: Int = 0

        private var deviceId: String = ""

        private var logger: CloudLogger? = null

        private var deviceName: String = ""

        private var commonParams: JSONObject = JSONObject()

        private var listener: JsonMessageListener? = null

        private var connectionApi: ILongConnectionApi? = null

        private var infoCallback: InfoCallback? = null

        private var featureFlags: FeatureFlags? = null

        abstract fun create(): T

        /**
         * Each with* method returns this as Builder<T>, so a chain of calls still ends in build
         * returning T.
         */
        fun withLogLevel(mode: Int): Builder<T> {
            this.mode = mode
            return this
        }

        fun withDeviceId(deviceId: String): Builder<T> {
            this.deviceId = deviceId
            return this
        }

        fun withDeviceName(deviceName: String): Builder<T> {
            this.deviceName = deviceName
            return this
        }

        fun withCommonParams(commonParams: JSONObject): Builder<T> {
            this.commonParams = commonParams
            return this
        }

        fun withAppLogEvent(listener: JsonMessageListener?): Builder<T> {
            this.listener = listener
            return this
        }

        /**
         * Stored as the feature flags and read back through getFeatureFlags.
         */
        fun withTestEnvConfig(testEnvConfig: FeatureFlags): Builder<T> {
            this.featureFlags = testEnvConfig
            return this
        }

        fun withLongConnection(connectionApi: ILongConnectionApi?): Builder<T> {
            this.connectionApi = connectionApi
            return this
        }

        fun withNetwork(infoCallback: InfoCallback?): Builder<T> {
            this.infoCallback = infoCallback
            return this
        }

        fun withLogger(logger: CloudLogger?): Builder<T> {
            this.logger = logger
            return this
        }

        /**
         * Subclasses may override it to set their own fields on top of these.
         */
        open fun build(): T {
            // create runs on every build, so one builder can make several configs that share the
            // same commonParams object and callbacks.
            val config = create()
            // Keeps the application context rather than the one passed in, so an Activity given to
            // the builder is not held by the config.
            config.context = appContext.applicationContext
            config.mode = mode
            config.deviceId = deviceId
            config.logger = logger
            config.deviceName = deviceName
            // The same JSONObject is assigned, not copied, so later edits to it show in the
            // config.
            config.commonParams = commonParams
            config.listener = listener
            config.connectionApi = connectionApi
            config.infoCallback = infoCallback
            config.featureFlags = featureFlags
            return config
        }
    }
}
