/*
 * A data class for a trace event: needAppLogEvent defaults to true and the other optional fields
 * default to null.
 */
package com.bytedance.ott.common_entity.trace

import org.json.JSONObject

data class TraceNode(
    val eventType: String,
    val group: GroupType,
    val param: JSONObject? = null,
    val logContent: String? = null,
    val debugInfo: Any? = null,
    val needAppLogEvent: Boolean = true
)
