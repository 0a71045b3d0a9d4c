package com.bytedance.ott.cloud.common.context

import com.bytedance.ott.cloud.common.api.CloudLink
import com.bytedance.ott.common.api.spi.JsonMessageListener

/**
 * Until register is called, this reports not connected and no listener.
 */
object CloudContext : CloudLink {

    private var cloudLink: CloudLink? = null

    /**
     * A later call replaces the earlier link.
     */
    fun register(cloudContext: CloudLink) {
        cloudLink = cloudContext
    }

    override fun isConnected(): Boolean {
        return cloudLink?.isConnected() ?: false
    }

    override fun getListener(): JsonMessageListener? {
        return cloudLink?.getListener()
    }
}
