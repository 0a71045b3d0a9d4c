package com.bytedance.ott.bytecast.core.api

// The sink's init result: 0 for success, else the failure code and message.
interface CastConfig {
    fun onInit(code: Int, msg: String)
}
