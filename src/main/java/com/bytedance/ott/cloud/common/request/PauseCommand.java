/*
 * Command with no fields that only passes the pause action name to SenderInfo.
 */
package com.bytedance.ott.cloud.common.request;

public final class PauseCommand extends SenderInfo {
    public PauseCommand() {
        super("pause");
    }
}
