/*
 * Carries the sink's settings, which are produced by a fluent builder. Each Builder setter stores
 * one value and returns the same Builder so calls chain. build() creates a fresh SinkConfig and
 * copies every builder value into it, along with the application context of the Context given to
 * the Builder. Most config properties have private setters so only build() fills them, while
 * logger, library, serviceListener and four of the five option flags stay writable after build.
 */
package com.bytedance.ott.sink.config

import android.content.Context
import com.bytedance.ott.common.api.spi.CastSessionCallback
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.ILongConnectionApi
import com.bytedance.ott.common.api.spi.InfoCallback
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.ReportListener
import com.bytedance.ott.common.api.spi.StringPredicate
import com.bytedance.ott.common.api.spi.TextChannelApi
import com.bytedance.ott.common.log.Logger2
import com.bytedance.ott.sink.api.SinkJsonCallback
import org.json.JSONObject

/**
 * The private constructor means instances come only from Builder.build(), which overwrites every
 * field initializer below, so the Builder's defaults are the ones a config really starts with.
 */
class SinkConfig private constructor() {
    /**
     * Nullable only by type: build() always assigns it, taking appContext.applicationContext
     * rather than the Context handed to the Builder.
     */
    var context: Context? = null
        private set
    var deviceId: String = ""
        private set
    var deviceName: String = ""
        private set
    var callback: CastSessionCallback? = null
        private set
    /**
     * build() stores the builder's JSONObject itself, not a copy, so later changes the caller
     * makes to that object show up here.
     */
    var commonParams: JSONObject = JSONObject()
        private set
    var commonParamsUseListener: SinkJsonCallback? = null
        private set
    var appLogEvent: JsonMessageListener? = null
        private set

    var enableDeviceInfo: Boolean = true
        private set
    var longConnection: ILongConnectionApi? = null
        private set
    var network: InfoCallback? = null
        private set
    /**
     * Any Int is accepted; nothing here checks its range.
     */
    var logLevel: Int = 0
        private set
    var testEnvConfig: FeatureFlags? = null
        private set
    var extraConfig: TextChannelApi? = null
        private set
    var useCommonParams: Boolean = true
        private set
    var logger: Logger2? = null
    var library: StringPredicate? = null
    var serviceListener: ReportListener? = null
    // Set by setNeedCheckWifi, setCloudEnable, setJmdnsEnable, setSsdpEnable, setDnssdEnable.
    var primaryOptionEnabled: Boolean = true
        private set
    var secondaryOptionEnabled: Boolean = false
    var tertiaryOptionEnabled: Boolean = false
    var quaternaryOptionEnabled: Boolean = false
    /**
     * This initializer never survives build(). The builder's own default is false and is always
     * copied over, so a built config has false unless setDnssdEnable(true) was called.
     */
    var quinaryOptionEnabled: Boolean = true

    /**
     * Takes the Context up front because build() needs it; every other value has a default, so
     * Builder(ctx).build() already yields a complete config with empty deviceId and deviceName,
     * empty commonParams and null listeners.
     */
    class Builder(
        private val appContext: Context
    ) {
        private var deviceId: String = ""
        private var deviceName: String = ""
        private var callback: CastSessionCallback? = null
        /**
         * Each Builder starts with its own empty JSONObject, which the built config receives
         * unless setCommonParams replaces it.
         */
        private var commonParams: JSONObject = JSONObject()
        private var commonParamsUseListener: SinkJsonCallback? = null
        private var appLogEvent: JsonMessageListener? = null
        private var enableDeviceInfo: Boolean = true
        private var longConnection: ILongConnectionApi? = null
        private var network: InfoCallback? = null
        private var logLevel: Int = 0
        private var testEnvConfig: FeatureFlags? = null
        private var extraConfig: TextChannelApi? = null
        private var useCommonParams: Boolean = true
        private var logger: Logger2? = null
        private var library: StringPredicate? = null
        private var serviceListener: ReportListener? = null
        /**
         * The only option flag that defaults to true; setNeedCheckWifi(false) is the only way to
         * turn it off, since the config's own setter is private.
         */
        private var primaryOptionEnabled: Boolean = true
        private var secondaryOptionEnabled: Boolean = false
        private var tertiaryOptionEnabled: Boolean = false
        private var quaternaryOptionEnabled: Boolean = false
        private var quinaryOptionEnabled: Boolean = false

        /**
         * Every setter stores its argument as given, with no validation, and returns this; calling
         * one twice keeps the last value.
         */
        fun setDeviceId(deviceId: String): Builder {
            this.deviceId = deviceId
            return this
        }

        fun setDeviceName(deviceName: String): Builder {
            this.deviceName = deviceName
            return this
        }

        fun setCallback(callback: CastSessionCallback): Builder {
            this.callback = callback
            return this
        }

        fun setCommonParams(commonParams: JSONObject): Builder {
            this.commonParams = commonParams
            return this
        }

        fun setCommonParamsUseListener(commonParamsUseListener: SinkJsonCallback): Builder {
            this.commonParamsUseListener = commonParamsUseListener
            return this
        }

        fun setAppLogEvent(appLogEvent: JsonMessageListener): Builder {
            this.appLogEvent = appLogEvent
            return this
        }

        fun setTestEnvConfig(testEnvConfig: FeatureFlags): Builder {
            this.testEnvConfig = testEnvConfig
            return this
        }

        fun setEnableDeviceInfo(enableDeviceInfo: Boolean): Builder {
            this.enableDeviceInfo = enableDeviceInfo
            return this
        }

        fun setUseCommonParams(useCommonParams: Boolean): Builder {
            this.useCommonParams = useCommonParams
            return this
        }

        /**
         * Setter and field names differ: setDnssdEnable writes quinaryOptionEnabled,
         * setNeedCheckWifi writes primaryOptionEnabled, and setCloudEnable, setJmdnsEnable and
         * setSsdpEnable below write secondary, tertiary and quaternary.
         */
        fun setDnssdEnable(quinaryOptionEnabled: Boolean): Builder {
            this.quinaryOptionEnabled = quinaryOptionEnabled
            return this
        }

        fun setNeedCheckWifi(primaryOptionEnabled: Boolean): Builder {
            this.primaryOptionEnabled = primaryOptionEnabled
            return this
        }

        fun setLongConnection(longConnection: ILongConnectionApi): Builder {
            this.longConnection = longConnection
            return this
        }

        fun setNetwork(network: InfoCallback): Builder {
            this.network = network
            return this
        }

        fun setLogLevel(logLevel: Int): Builder {
            this.logLevel = logLevel
            return this
        }

        /**
         * Unlike the other object setters it takes a nullable argument, so setTextChannel(null)
         * clears a channel set earlier.
         */
        fun setTextChannel(extraConfig: TextChannelApi?): Builder {
            this.extraConfig = extraConfig
            return this
        }

        fun setLogger(logger: Logger2): Builder {
            this.logger = logger
            return this
        }

        fun setLibrary(library: StringPredicate): Builder {
            this.library = library
            return this
        }

        fun setServiceListener(serviceListener: ReportListener): Builder {
            this.serviceListener = serviceListener
            return this
        }

        fun setCloudEnable(secondaryOptionEnabled: Boolean): Builder {
            this.secondaryOptionEnabled = secondaryOptionEnabled
            return this
        }

        fun setJmdnsEnable(tertiaryOptionEnabled: Boolean): Builder {
            this.tertiaryOptionEnabled = tertiaryOptionEnabled
            return this
        }

        fun setSsdpEnable(quaternaryOptionEnabled: Boolean): Builder {
            this.quaternaryOptionEnabled = quaternaryOptionEnabled
            return this
        }

        /**
         * Each call makes a new SinkConfig from the builder's current values, so one Builder can
         * produce several configs; those configs share the same commonParams object and listener
         * instances, because only references are copied.
         */
        fun build(): SinkConfig {
            val config = SinkConfig()
            // applicationContext is read at build time, not when the Builder was created.
            config.context = appContext.applicationContext
            config.deviceId = deviceId
            config.callback = callback
            config.deviceName = deviceName
            config.commonParams = commonParams
            config.commonParamsUseListener = commonParamsUseListener
            config.appLogEvent = appLogEvent
            config.longConnection = longConnection
            config.network = network
            config.useCommonParams = useCommonParams
            config.enableDeviceInfo = enableDeviceInfo
            config.logLevel = logLevel
            config.testEnvConfig = testEnvConfig
            config.extraConfig = extraConfig
            // Each copy is a plain assignment, so the order of these lines does not matter.
            config.primaryOptionEnabled = primaryOptionEnabled
            config.logger = logger
            config.library = library
            config.serviceListener = serviceListener
            config.secondaryOptionEnabled = secondaryOptionEnabled
            config.tertiaryOptionEnabled = tertiaryOptionEnabled
            config.quaternaryOptionEnabled = quaternaryOptionEnabled
            config.quinaryOptionEnabled = quinaryOptionEnabled
            return config
        }
    }
}
