/*
 * Command whose action name comes from CommandAction.CHANGE_DANMAKU_SETTING rather than from a
 * string literal, and which carries a DanmakuSetting under the danmaku_setting key.
 */
package com.bytedance.ott.cloud.common.request;

import com.bytedance.ott.common.bean.CommandAction;
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting;
import com.google.gson.annotations.SerializedName;

public final class ChangeDanmakuSettingCommand extends SenderInfo {
    public ChangeDanmakuSettingCommand() {
        super(CommandAction.CHANGE_DANMAKU_SETTING.getValue());
    }

    /**
     * Starts as a new DanmakuSetting, so getDanmakuSetting is not null when a parsed command lacks
     * this key.
     */
    @SerializedName("danmaku_setting")
    private DanmakuSetting danmakuSetting = new DanmakuSetting();

    public final DanmakuSetting getDanmakuSetting() {
        return danmakuSetting;
    }
}
