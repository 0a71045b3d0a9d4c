/*
 * Mutable holder for a cast's device id, aid, scene id, log extras and URL, plus a validity flag.
 */
package com.alvabex.tv.cast.biz.event

import org.json.JSONObject

class EventInfo {
    val eventCode = 0

    /** 是否有效 */
    var isValid = false
    val valid get() = isValid

    var deviceId: String  = ""

    var aid: Int = 0

    var sceneId: Int = 0

    var logExtra: JSONObject? = null
    var castUrl = ""
}
