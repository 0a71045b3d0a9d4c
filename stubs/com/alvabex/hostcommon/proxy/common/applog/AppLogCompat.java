// Stand-in for the host's AppLog (event reporting): prints each event and its parameters to standard output and keeps
// them (getEvents) as the host's log would.
package com.alvabex.hostcommon.proxy.common.applog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLogCompat {
    private static final List<String> events = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params) {
        System.out.println("[AppLog] " + event + " " + params);
        synchronized (events) {
            events.add(event + " " + params);
        }
    }

    /** The events logged so far, each as "name params". */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Parameters as name, value, name, value... */
    public static void onEventV3(String event, String... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        onEventV3(event, params);
    }
}
