/*
 * Reports whether the host app's aid equals 451453; any Throwable from the lookup gives false.
 */
package com.alvabex.tv.cast.biz.utils;

import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;

public final class TargetAppChecker {

    public final static boolean isTargetApp() {
        boolean result = false;
        try {
            result = HostApplicationUtils.getAid() == 451453;
        } catch (Throwable e) {

        }
        return result;
    }

}
