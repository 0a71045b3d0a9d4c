/*
 * Notified, by unit id, of a report, of its failure with a code and message, or of its success.
 */
package com.bytedance.ott.common.api.spi;

public interface ReportListener {
    void onReport(String unitId);
    void onReportFailure(String unitId, int resultCode, String message);
    void onReportSuccess(String unitId);
}
