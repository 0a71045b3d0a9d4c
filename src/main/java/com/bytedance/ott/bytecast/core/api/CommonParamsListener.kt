package com.bytedance.ott.bytecast.core.api

import org.json.JSONObject

// Lets the host add to the common params before they are sent to a source.
interface CommonParamsListener {
    fun applyCommonParams(commonParams: JSONObject)
}
