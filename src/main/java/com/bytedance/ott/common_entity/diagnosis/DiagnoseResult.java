/*
 * Mutable result holder with two lists: all diagnose entries, and the suspicious nodes.
 */
package com.bytedance.ott.common_entity.diagnosis;

import java.util.ArrayList;

public final class DiagnoseResult {

    private final ArrayList<DiagnoseInfo> diagnoseInfo = new ArrayList<>();

    private final ArrayList<DiagnoseInfo> suspiciousNodes = new ArrayList<>();

    /**
     * Returns the live list, so callers add entries to it directly. Neither getter ever returns
     * null.
     */
    public final ArrayList<DiagnoseInfo> getDiagnoseInfo() {
        return diagnoseInfo;
    }

    public final ArrayList<DiagnoseInfo> getSuspiciousNodes() {
        return suspiciousNodes;
    }
}
