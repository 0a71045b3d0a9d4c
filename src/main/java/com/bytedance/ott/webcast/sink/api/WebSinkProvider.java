/*
 * Supplies the web sink configuration through getWebPlayerControl.
 */
package com.bytedance.ott.webcast.sink.api;

import com.bytedance.ott.webcast.sink.config.WebSinkConfig;

public interface WebSinkProvider {
    WebSinkConfig getWebPlayerControl();
}
