/*
 * Diagnosis contract: collects trace nodes, runs a diagnosis that returns a DiagnoseResult, and
 * stops it.
 */
package com.bytedance.ott.common_entity.diagnosis;

import com.bytedance.ott.common_entity.trace.TraceNode;

public interface CastDiagnoseService {

    void addTraceNode(TraceNode traceNode);

    DiagnoseResult startDiagnose();

    void stopDiagnose();

    boolean initOfDiagnoseSearch();

    boolean initOfDiagnosePlayControl();
}
