/*
 * Returns the current impression session id. The way it does so depends on the host's update
 * version code. From 38800 up it calls the linked ImpressionHelper directly. Below that it uses
 * reflection to find a helper singleton and its getSessionId method, then caches both in static
 * fields for later calls. Every failure path returns -1, and a reflection failure is remembered so
 * later calls skip reflection.
 */
package com.alvabex.tv.cast.biz.event;

import com.alvabex.hostcommon.proxy.common.impression.ImpressionHelper;
import com.alvabex.tv.cast.initializer.deviceinfo.DeviceInfoProvider;
import com.alvabex.tv.cast.initializer.utils.CastLogger;

import java.lang.reflect.Method;

public final class ImpressionHelperWrapper {

    public static final ImpressionHelperWrapper instance = new ImpressionHelperWrapper();

    private ImpressionHelperWrapper() {}

    private static Object helperInstance;

    private static Method sessionIdMethod;

    private static boolean reflectionFailed = false;

    public final long getSessionId() {
        // 38800 is the threshold: 38800 takes the direct call, and 38799 takes the reflection
        // path.
        if (DeviceInfoProvider.INSTANCE.getUpdateVersionCode() >= 38800) {
            try {
                return ImpressionHelper.getSessionId();
            } catch (Exception e) {
                return -1L;
            }
        } else {
            // Once any reflection step has thrown, every later call returns -1 without trying
            // again.
            if (reflectionFailed) {
                return -1;
            }
            try {
                // The lookup runs only until both the instance and the method are cached.
                if (helperInstance == null || sessionIdMethod == null) {
                    Class<?> helperClazz = Class.forName("com.alvabex.android.common.businesslib.common.impression.ImpressionHelper");
                    Method getInstanceMethod = helperClazz.getMethod("getInstance");
                    helperInstance = getInstanceMethod.invoke(helperClazz);
                    sessionIdMethod = helperClazz.getMethod("getSessionId");
                }
                Object sessionId = sessionIdMethod != null
                        ? sessionIdMethod.invoke(helperInstance)
                        : null;
                // A null or non-Long result maps to -1.
                Long sessionIdL = sessionId instanceof Long ? (Long) sessionId : null;
                return sessionIdL != null ? sessionIdL : -1L;
            } catch (ClassNotFoundException e) {
                reflectionFailed = true;
                CastLogger.instance.logError("ImpressionHelperWrapper", "getSessionId() e: " + e);
            } catch (NoSuchMethodException e) {
                reflectionFailed = true;
                CastLogger.instance.logError("ImpressionHelperWrapper", "getSessionId() e: " + e);
            } catch (Exception e) {
                reflectionFailed = true;
                CastLogger.instance.logError("ImpressionHelperWrapper", "getSessionId() e: " + e);
            }
            return -1L;
        }
    }
}
