/*
 * Passes the resolution string of a change_resolution command to the player as its new source.
 */
package com.bytedance.ott.cloud.sink.processor

import android.text.TextUtils
import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.cloud.common.request.ChangeResolutionCommand
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class ResolutionSetProcessor(
    private val controller: CloudSinkController
) : CommandHandler<ChangeResolutionCommand>(ChangeResolutionCommand::class) {
    override fun accepts(command: Command): Boolean {
        return command.type == "change_resolution"
    }

    override fun process(event: ChangeResolutionCommand): Boolean {
        val playInfo = event.resolution
        // TextUtils.isEmpty is true for both null and an empty string, so the ?: fallback below
        // only satisfies the nullable type and is never taken.
        if (!TextUtils.isEmpty(playInfo)) {
            controller.player?.setSource(playInfo ?: "")
        }
        return true
    }
}
