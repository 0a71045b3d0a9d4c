/*
 * toast command that carries text under the content key.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class ToastCommand extends SenderInfo {
    public ToastCommand() {
        super("toast");
    }

    /**
     * Has no default, so getContent returns null when content is absent.
     */
    @SerializedName("content")
    private String content;

    public final String getContent() {
        return content;
    }
}
