/*
 * Defines the sink configuration bean. The private constructor means only the nested Builder
 * creates it, and build takes the parent builder's result and then copies the builder's controller
 * onto it.
 */
package com.bytedance.ott.cloud.sink.model

import android.content.Context
import com.bytedance.ott.cloud.common.bean.CloudBean
import com.bytedance.ott.common.api.spi.TextChannelApi

class SinkConfig private constructor() : CloudBean() {

    /**
     * Only the builder assigns this; it stays null unless withExtraConfig was given one.
     */
    var controller: TextChannelApi? = null
        private set

    /**
     * Delegates to the inherited applyDeviceName.
     */
    fun setDeviceName(deviceName: String) {
        applyDeviceName(deviceName)
    }

    open class Builder(private val appContext: Context) :
        CloudBean.Builder<SinkConfig>(appContext) {

        private var controller: TextChannelApi? = null

        override fun create(): SinkConfig = newConfig()

        fun newConfig(): SinkConfig = SinkConfig()

        /**
         * Returns this builder so calls can be chained; a later call replaces the controller set
         * by an earlier one.
         */
        fun withExtraConfig(controller: TextChannelApi?): Builder {
            this.controller = controller
            return this
        }

        override fun build(): SinkConfig {
            val config = super.build()
            config.controller = controller
            return config
        }
    }
}
