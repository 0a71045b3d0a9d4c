// Stand-in for the host's impression helper: the current impression session id, set by the example host.
package com.alvabex.hostcommon.proxy.common.impression;

public class ImpressionHelper {
    private static long sessionId;

    public static long getSessionId() { return sessionId; }

    public static void setSessionId(long value) { sessionId = value; }
}
