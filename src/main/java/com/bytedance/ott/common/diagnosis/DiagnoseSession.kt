/*
 * Holds a private list of trace nodes and a result object that is built lazily on first use.
 */
package com.bytedance.ott.common.diagnosis

import com.bytedance.ott.common_entity.diagnosis.DiagnoseResult
import com.bytedance.ott.common_entity.trace.TraceNode

internal class DiagnoseSession {
    private val nodes = ArrayList<TraceNode>()
    private val result: DiagnoseResult by lazy { DiagnoseResult() }
}
