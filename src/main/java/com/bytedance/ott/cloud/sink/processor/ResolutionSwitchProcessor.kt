/*
 * Handles change_danmaku_setting commands by handing the command's danmaku setting to the player,
 * if one is set. The class holds no state beyond the controller.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.cloud.common.request.ChangeDanmakuSettingCommand
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class ResolutionSwitchProcessor(private val controller: CloudSinkController) :
    CommandHandler<ChangeDanmakuSettingCommand>(
        ChangeDanmakuSettingCommand::class
    ) {
    override fun accepts(command: Command): Boolean {
        return command.type == "change_danmaku_setting"
    }

    override fun process(event: ChangeDanmakuSettingCommand): Boolean {
        // No check is made on the setting before it reaches the player.
        controller.player?.setDanmakuSetting(event.danmakuSetting)
        return true
    }

}
