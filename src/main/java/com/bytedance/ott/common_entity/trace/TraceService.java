/*
 * Reports trace nodes and lets the reporter be swapped.
 */
package com.bytedance.ott.common_entity.trace;

public interface TraceService {

    void updateTraceReporter(ITraceNodeReporter reporter);

    void report(TraceNode traceNode);

}
