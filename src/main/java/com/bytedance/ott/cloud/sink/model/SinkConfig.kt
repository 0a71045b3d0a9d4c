package com.bytedance.ott.cloud.sink.model

import android.content.Context
import com.bytedance.ott.cloud.common.bean.CloudBean
import com.bytedance.ott.common.api.spi.TextChannelApi

/**
 * The constructor is private, so instances come only from Builder.newConfig().
 */
class SinkConfig private constructor() : CloudBean() {

    /**
     * Only the builder assigns this; it stays null unless setController was called.
     */
    var controller: TextChannelApi? = null
        private set

    fun setDeviceName(deviceName: String) {
        applyDeviceName(deviceName)
    }

    class Builder(private val appContext: Context) :
        CloudBean.Builder(appContext) {

        private var controller: TextChannelApi? = null

        override fun createBean(): CloudBean = newConfig()
        override fun buildBean(): CloudBean = build()

        fun newConfig(): SinkConfig = SinkConfig()

        fun setController(controller: TextChannelApi): Builder {
            this.controller = controller
            return this
        }

        fun build(): SinkConfig {
            // Calls the base buildBean, because this class's own buildBean() delegates to build()
            // and would recurse.
            val config = super.buildBean() as SinkConfig
            config.controller = controller
            return config
        }
    }
}
