/*
 * Implements the trace service by routing every report through one delegating reporter, so a real
 * reporter can be installed, replaced or cleared later without callers changing.
 */
package com.bytedance.ott.common.trace

import com.bytedance.ott.common_entity.trace.ITraceNodeReporter
import com.bytedance.ott.common_entity.trace.TraceNode
import com.bytedance.ott.common_entity.trace.TraceService

class TraceServiceImpl : TraceService {

    override fun report(trace: TraceNode) {
        traceNodeReporter.report(trace)
    }

    override fun updateTraceReporter(reporter: ITraceNodeReporter?) {
        traceNodeReporter.setDelegate(reporter)
    }

    /**
     * Created on the first report or update call; Kotlin's default lazy is synchronized, so
     * concurrent first calls share one instance.
     */
    private val reporterLazy = lazy {
        DelegatingTraceNodeReporter()
    }

    private val traceNodeReporter: DelegatingTraceNodeReporter
        get() = reporterLazy.value
}
