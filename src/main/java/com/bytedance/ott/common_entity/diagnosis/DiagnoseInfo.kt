/*
 * Pairs a description and a trace node with an error message that is blank by default.
 */
package com.bytedance.ott.common_entity.diagnosis

import com.bytedance.ott.common_entity.trace.TraceNode

class DiagnoseInfo(
    val description: String,
    val traceNode: TraceNode,
    var errorMsg: String = ""
)
