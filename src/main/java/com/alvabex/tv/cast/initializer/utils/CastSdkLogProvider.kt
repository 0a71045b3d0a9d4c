package com.alvabex.tv.cast.initializer.utils

import com.bytedance.ott.common.log.Logger2

/**
 * The Logger2 the sink SDK is given in its config: the SDK's lines go through CastLogger.
 */
object CastSdkLogProvider : Logger2 {
    override fun info(tag: String, msg: String) {
        CastLogger.info(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        CastLogger.warn(tag, msg)
    }

    override fun error(tag: String, msg: String) {
        CastLogger.logError(tag, msg)
    }
}
