/*
 * Sends a trace node to the trace service first and then to the diagnose service, and skips any of
 * the two that is not registered.
 */
@file:JvmName("TraceNodeKt")

package com.bytedance.ott.common_entity.trace

import com.bytedance.ott.common_entity.CastServiceManager
import com.bytedance.ott.common_entity.diagnosis.CastDiagnoseService

fun TraceNode.report() {
    CastServiceManager.getServiceOf(TraceService::class.java)?.report(this)
    CastServiceManager.getServiceOf(CastDiagnoseService::class.java)?.addTraceNode(this)
}
