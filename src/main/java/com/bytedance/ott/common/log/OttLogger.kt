/*
 * Every static function forwards to one shared AndroidLogger, and DEFAULT is that same instance.
 * Its debug flag is volatile, so enabling it on one thread shows on all callers. d, debug and
 * verbose check the flag on each call, while the info, warn and error paths always write.
 */
package com.bytedance.ott.common.log

import android.util.Log

/**
 * Static logging facade of the cast SDK, written to android.util.Log. debug and verbose lines are
 * written only after logger.enableDebugLog().
 */
object OttLogger {
    @JvmField
    val logger = AndroidLogger()

    @JvmField
    val DEFAULT = logger

    /**
     * d goes through debug, so its lines are dropped until enableDebugLog is called.
     */
    @JvmStatic fun d(tag: String, msg: String) = logger.debug(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = logger.info(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = logger.warn(tag, msg)
    @JvmStatic fun e(tag: String, msg: String) = logger.error(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = logger.info(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = logger.warn(tag, msg)
    @JvmStatic fun error(tag: String, msg: String) = logger.error(tag, msg)

    class AndroidLogger : Logger2 {
        // Only enableDebugLog writes this field, and it only ever sets it to true.
        @Volatile
        private var debugEnabled = false

        fun enableDebugLog() {
            debugEnabled = true
        }

        override fun verbose(tag: String, msg: String) {
            if (debugEnabled) Log.v(tag, msg)
        }

        override fun debug(tag: String, msg: String) {
            if (debugEnabled) Log.d(tag, msg)
        }

        override fun info(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        override fun warn(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        override fun error(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun i(tag: String, msg: String) = info(tag, msg)
        fun e(tag: String, msg: String) = error(tag, msg)
        // log writes at info level, not at debug level.
        fun log(tag: String, msg: String) = info(tag, msg)
    }
}
