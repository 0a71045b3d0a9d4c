/*
 * Event message whose params carry a device and a text message. WebMessage.toJSONObject wraps
 * these params with the "onEvent" action and the uuid.
 */
package com.bytedance.ott.webcast.common.bean;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebEventMessage extends WebMessage {
    private String message = "";
    private WebDevice device;

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setDevice(WebDevice device) {
        this.device = device;
    }

    @Override
    public JSONObject getParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        WebDevice device = this.device;
        // org.json drops a key put with null, so a null device, or a message set to null, leaves
        // that key out.
        jsonObject.put("device", device != null ? device.toJson2() : null);
        jsonObject.put("message", this.message);
        return jsonObject;
    }

    @Override
    public String getAction() {
        return WebEventAction.ON_EVENT.getValue();
    }
}
