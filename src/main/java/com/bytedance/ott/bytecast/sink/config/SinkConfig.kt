/*
 * Holds the settings a cast sink starts with: a Builder gathers device identity, the cast config,
 * common report parameters, listeners and feature switches, and build() copies them all into a new
 * SinkConfig. Identity and listener properties can be set only through the Builder, while the
 * logger, library loader, report listener and the boolean switches can still be changed on the
 * built object. The library loader is the one value the Builder derives rather than copies, by
 * wrapping a StringPredicate in an adapter.
 */
package com.bytedance.ott.bytecast.sink.config

import android.content.Context
import com.zaltatro.cast.common.api.ILibraryLoader
import com.bytedance.ott.bytecast.core.api.CastConfig
import com.bytedance.ott.bytecast.core.api.CommonParamsListener
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.ReportListener
import com.bytedance.ott.common.api.spi.SinkStateListener
import com.bytedance.ott.common.api.spi.StringPredicate
import com.bytedance.ott.common.log.Logger2
import org.json.JSONObject

/**
 * Instances come only from Builder.build(). Properties with private setters are fixed once built,
 * while logger, libraryLoader, reportListener and the flags below stay writable afterwards.
 */
class SinkConfig private constructor() {

    /**
     * build() sets this to appContext.applicationContext, not to the Context handed to the
     * Builder, so a short-lived Activity passed in is not kept alive by the config.
     */
    var context: Context? = null
        private set
    var castConfig: CastConfig? = null
        private set
    /**
     * Stays an empty string when withDeviceId is never called; deviceName behaves the same way.
     */
    var deviceId: String = ""
        private set
    var deviceName: String = ""
        private set
    /**
     * Holds the same JSONObject passed to withCommonParams, not a copy, so entries the caller adds
     * after build() are visible here.
     */
    var commonParams: JSONObject = JSONObject()
        private set
    var deviceListener: SinkStateListener? = null
        private set
    private var sdkVersion: String = ""
    private var sdkBuild: String = ""
    var commonParamsListener: CommonParamsListener? = null
        private set
    var hostCallback: JsonMessageListener? = null
        private set
    /**
     * Both enableLog and enableCache are on unless the Builder switches them off.
     */
    var enableLog = true
        private set
    var enableCache = true
        private set
    var testEnvConfig: FeatureFlags? = null
        private set

    /**
     * 可选的日志实现。
     */
    var logger: Logger2? = null

    /**
     * 可选的库加载器。
     */
    var libraryLoader: ILibraryLoader? = null

    /**
     * Filled from the listener given to Builder.withServiceListener.
     */
    var reportListener: ReportListener? = null

    /**
     * Stays off unless withAutoConnect(true) is called.
     */
    var autoConnect: Boolean = false

    // Servers start and messages go out only on Wi-Fi.
    var isWifiOnly: Boolean = true

    /**
     * Both discovery switches, enableSsdp and enableJmdns, default to off here and in the Builder.
     */
    var enableSsdp: Boolean = false

    var enableJmdns: Boolean = false

    // The protocols served; with neither on, both are.
    var isBdLinkEnabled: Boolean = false

    var isBdDlnaEnabled: Boolean = false

    /**
     * 心跳开关，默认开启
     */
    var enableHeartbeat = true

    /**
     * Debug 模式
     */
    var debugMode: Boolean = false

    /**
     * 是否强制使用 Legacy 内核。
     */
    var forceLegacy: Boolean = false

    /**
     * Keeps its own copy of every setting with the same defaults as SinkConfig. Each build() call
     * returns a fresh SinkConfig, but objects such as the commonParams JSONObject and the
     * listeners are shared by every config built from the same Builder.
     */
    class Builder(private val appContext: Context) {
        private var deviceId: String = ""
        private var castConfig: CastConfig? = null
        private var deviceName: String = ""
        private var commonParams: JSONObject = JSONObject()
        private var sdkVersion: String = ""
        private var sdkBuild: String = ""
        private var commonParamsListener: CommonParamsListener? = null
        private var hostCallback: JsonMessageListener? = null
        private var enableLog: Boolean = true
        private var enableCache: Boolean = true
        private var testEnvConfig: FeatureFlags? = null
        private var deviceListener: SinkStateListener? = null
        private var logger: Logger2? = null
        private var libraryLoader: ILibraryLoader? = null
        private var serviceConfig: ReportListener? = null
        private var autoConnect: Boolean = false
        private var debugMode: Boolean = false
        private var forceLegacy: Boolean = false
        private var enableHeartbeat = true
        private var isWifiOnly = true
        private var enableSsdp = false
        private var enableJmdns = false

        /**
         * Every with* method only overwrites one field and returns this so calls can be chained;
         * when a setting is given twice, the last call wins.
         */
        fun withWifiOnly(isWifiOnly: Boolean): Builder {
            this.isWifiOnly = isWifiOnly
            return this
        }

        fun withEnableSsdp(enableSsdp: Boolean): Builder {
            this.enableSsdp = enableSsdp
            return this
        }

        fun withEnableJmdns(enableJmdns: Boolean): Builder {
            this.enableJmdns = enableJmdns
            return this
        }

        fun withAutoConnect(autoConnect: Boolean): Builder {
            this.autoConnect = autoConnect
            return this
        }

        fun withDebugMode(debugMode: Boolean): Builder {
            this.debugMode = debugMode
            return this
        }

        fun withForceLegacy(forceLegacy: Boolean): Builder {
            this.forceLegacy = forceLegacy
            return this
        }

        fun withDeviceId(deviceId: String): Builder {
            this.deviceId = deviceId
            return this
        }

        fun withDeviceName(deviceName: String): Builder {
            this.deviceName = deviceName
            return this
        }

        fun withCastConfig(castConfig: CastConfig?): Builder {
            this.castConfig = castConfig
            return this
        }

        fun withCommonParams(commonParams: JSONObject): Builder {
            this.commonParams = commonParams
            return this
        }

        /**
         * Despite its name, this supplies the SinkStateListener that becomes deviceListener.
         */
        fun withExtraConfig(deviceListener: SinkStateListener?): Builder {
            this.deviceListener = deviceListener
            return this
        }
        /**
         * The parameter is non-null, yet testEnvConfig stays null when this is never called.
         */
        fun withTestEnvConfig(testEnvConfig: FeatureFlags): Builder {
            this.testEnvConfig = testEnvConfig
            return this
        }

        /**
         * The listener given here ends up in commonParamsListener.
         */
        fun withCommonParamsListener(commonParamsUseListener: CommonParamsListener): Builder {
            this.commonParamsListener = commonParamsUseListener
            return this
        }

        /**
         * The listener given here becomes hostCallback on the built config.
         */
        fun withAppLogEvent(hostCallback: JsonMessageListener?): Builder {
            this.hostCallback = hostCallback
            return this
        }

        fun withEnableLog(enableLog: Boolean): Builder {
            this.enableLog = enableLog
            return this
        }

        fun withEnableCache(enableCache: Boolean): Builder {
            this.enableCache = enableCache
            return this
        }

        fun withEnableHeartbeat(enableHeartbeat: Boolean): Builder {
            this.enableHeartbeat = enableHeartbeat
            return this
        }

        fun withLogger(logger: Logger2?): Builder {
            this.logger = logger
            return this
        }

        /**
         * An adapter is installed even for a null predicate, so after this call libraryLoader is
         * non-null and, with no predicate, answers false for every library name; if this is never
         * called, libraryLoader stays null.
         */
        fun withLibraryLoader(predicate: StringPredicate?): Builder {
            libraryLoader = LibraryLoaderAdapter(predicate)
            return this
        }

        /**
         * Stored as serviceConfig here; build() moves it into reportListener.
         */
        fun withServiceListener(serviceConfig: ReportListener?): Builder {
            this.serviceConfig = serviceConfig
            return this
        }

        /**
         * Every Builder field is written onto the new instance inside apply. A with* call made on
         * the Builder after build() does not change configs that were already built.
         */
        fun build(): SinkConfig {
            return SinkConfig().apply {
                context = appContext.applicationContext
                this.deviceId = this@Builder.deviceId
                this.castConfig = this@Builder.castConfig
                this.deviceName = this@Builder.deviceName
                this.commonParams = this@Builder.commonParams
                this.deviceListener = this@Builder.deviceListener
                this.sdkVersion = this@Builder.sdkVersion
                this.sdkBuild = this@Builder.sdkBuild
                this.commonParamsListener = this@Builder.commonParamsListener
                this.hostCallback = this@Builder.hostCallback
                this.enableCache = this@Builder.enableCache
                this.enableLog = this@Builder.enableLog
                this.testEnvConfig = this@Builder.testEnvConfig
                this.deviceListener = this@Builder.deviceListener
                this.logger = this@Builder.logger
                this.libraryLoader = this@Builder.libraryLoader
                this.reportListener = this@Builder.serviceConfig
                this.autoConnect = this@Builder.autoConnect
                this.debugMode = this@Builder.debugMode
                this.forceLegacy = this@Builder.forceLegacy
                this.enableHeartbeat = this@Builder.enableHeartbeat
                this.isWifiOnly = this@Builder.isWifiOnly
                this.enableSsdp = this@Builder.enableSsdp
                this.enableJmdns = this@Builder.enableJmdns
            }
        }

        // Without a predicate no library counts as loaded.
        private class LibraryLoaderAdapter(private val predicate: StringPredicate?) : ILibraryLoader {
            /**
             * Returns the predicate's verdict on the library name, for example true for "foo" when
             * the predicate accepts "foo", and false when the predicate is null.
             */
            override fun loadLibrary(s: String): Boolean {
                return predicate?.accepts(s) ?: false
            }
        }
    }

    /**
     * Empty, but it gives SinkConfig.Companion as a receiver for extension functions.
     */
    companion object
}
