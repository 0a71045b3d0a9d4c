/*
 * Command with no fields that only passes the stop action name to SenderInfo.
 */
package com.bytedance.ott.cloud.common.request;

public final class StopCommand extends SenderInfo {
    public StopCommand() {
        super("stop");
    }
}
