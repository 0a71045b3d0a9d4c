/*
 * Returns a device UUID stored under the BDLINK_UUID preference. The first call, finding none,
 * generates a random one and saves it so later calls reuse it.
 */
package com.zaltatro.link.sink.impl;

import android.content.Context;

import com.zaltatro.dlna.sink.utils.PreferenceUtils;

import java.util.UUID;

public class Utils {

    public static String getBdlinkDeviceUuid(Context context) {
        String id = PreferenceUtils.getValue(context, "BDLINK_UUID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceUtils.setValue(context, "BDLINK_UUID", id);
        }
        return id;
    }

}
