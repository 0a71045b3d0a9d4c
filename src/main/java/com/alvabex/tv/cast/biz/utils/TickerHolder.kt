package com.alvabex.tv.cast.biz.utils

import android.content.Context
import android.os.Handler

object TickerHolder {
    private var ticker: PeriodicTimer? = null

    @JvmStatic
    fun prepare(context: Context, handler: Handler) {
        // Only the first call builds the timer; later calls keep it and just swap the handler.
        if (ticker == null) {
            ticker = PeriodicTimer(context, NetworkSpeedMeter(), handler).setDelay(150).setPeriod(1000)
        }
        attachHandler(handler)
    }

    @JvmStatic
    fun attachHandler(handler: Handler) {
        ticker?.setHandler(handler)
    }

    @JvmStatic
    fun getTickCount() = ticker?.speed ?: 0

    @JvmStatic
    fun start() = ticker?.start()

    @JvmStatic
    fun stop() = ticker?.stop()

    @JvmStatic
    fun release() {
        stop()
        // Clearing the field lets the next prepare build a fresh timer.
        ticker = null
    }
}
