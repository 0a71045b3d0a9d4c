/*
 * Command with no fields that only passes the resume action name to SenderInfo.
 */
package com.bytedance.ott.cloud.common.request;

public final class ResumeCommand extends SenderInfo {
    public ResumeCommand() {
        super("resume");
    }
}
