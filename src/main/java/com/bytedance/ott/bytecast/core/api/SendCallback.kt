/*
 * Reports whether a command reached a source device, with a failure code.
 */
package com.bytedance.ott.bytecast.core.api

import com.bytedance.ott.common.api.spi.Device2

interface SendCallback {
    fun onSuccess(device: Device2?)

    fun onFailure(device: Device2?, ec: Int, msg: String)
}
