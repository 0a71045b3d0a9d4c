/*
 * Command action names, each mapped to the string that getValue returns. Constant names do not
 * always match their strings: PLAY_ACTION gives "play" and CHANGE_REAL_TIME_POS gives
 * "real_time_pos". The strings mix camelCase and snake_case.
 */
package com.bytedance.ott.common.bean;

public enum CommandAction {
    OPEN_SCHEMA("openSchema"),
    OUT_COMMAND("outCommand"),
    ACK("ack"),
    PLAY_ACTION("play"),
    CHANGE_DANMAKU_SETTING("change_danmaku_setting"),
    PLAY_PRELOAD("play_preload"),
    ON_CHANGE_DANMAKU_SETTING("on_change_danmaku_setting"),
    CHANGE_CAMERA_POS_ACTION("change_camera_pos"),
    CHANGE_REAL_TIME_POS("real_time_pos"),
    ON_CAST_PLAY_RESULT("on_cast_play_result"),
    ;

    private final String value;

    private CommandAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
