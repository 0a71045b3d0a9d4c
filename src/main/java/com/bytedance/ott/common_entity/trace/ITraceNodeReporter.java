/*
 * Receives each trace node passed to report.
 */
package com.bytedance.ott.common_entity.trace;

public interface ITraceNodeReporter {
    void report(TraceNode traceNode);
}
