/*
 * Process-wide singleton that owns a HandlerThread named heart_beat and offers entry points for
 * the controller and the play source.
 */
package com.bytedance.ott.bytecast.sink.heartbeat

import android.os.HandlerThread
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.common.api.spi.Device2

object HeartBeatManager {

    /**
     * Created when the object is first accessed.
     */
    private val heartBeatThread = HandlerThread("heart_beat")

    fun onSinkInternal(innerPrivate: SinkController) {

    }

    fun onPlaySource(source: Device2) {

    }
}
