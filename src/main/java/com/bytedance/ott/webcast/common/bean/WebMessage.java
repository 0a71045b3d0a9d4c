/*
 * Base for outgoing web messages. Subclasses supply the action string and params. toJSONObject
 * wraps them in an envelope with the uuid, which defaults to "". The result looks like
 * {"action":"onEvent","uuid":"","params":{...}}.
 */
package com.bytedance.ott.webcast.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebMessage {
    private String uuid = "";

    public abstract JSONObject getParams() throws JSONException;

    public abstract String getAction();

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final JSONObject toJSONObject() {
        try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", this.getAction());
                jsonObject.put("uuid", this.uuid);
                // Params are built last, so a JSONException thrown by a subclass escapes here.
                jsonObject.put("params", this.getParams());
                return jsonObject;

        } catch (Throwable e) {
            // The throwable passes through unchanged and unwrapped, even when checked, because
            // rethrow hides it from the compiler.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
