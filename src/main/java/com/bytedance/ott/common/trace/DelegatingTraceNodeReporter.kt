/*
 * Forwards each reported trace node to a delegate reporter that can be swapped at any time;
 * reports made while no delegate is set are silently dropped.
 */
package com.bytedance.ott.common.trace

import com.bytedance.ott.common_entity.trace.ITraceNodeReporter
import com.bytedance.ott.common_entity.trace.TraceNode

class DelegatingTraceNodeReporter : ITraceNodeReporter {

    private var delegate: ITraceNodeReporter? = null

    fun setDelegate(reporter: ITraceNodeReporter?) {
        this.delegate = reporter
    }

    override fun report(trace: TraceNode) {
        delegate?.report(trace)
    }
}
