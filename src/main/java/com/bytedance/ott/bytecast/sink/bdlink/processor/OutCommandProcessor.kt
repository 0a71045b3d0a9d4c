/*
 * Unwraps an out command whose content is a JSON-encoded inner command and answers it when it is a
 * schema open request that asks for a reply. The inner command is parsed into a generic Command,
 * its sender device is derived from it, and a ResponseCommand carrying the inner id goes back
 * through the sink. Nothing here opens the schema itself.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import android.text.TextUtils
import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.OutCommand
import com.bytedance.ott.bytecast.core.command.ResponseCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.common.bean.CommandAction
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.utils.safeRun

class OutCommandProcessor(private val sink: SinkController) : CommandProcessor<OutCommand>(OutCommand::class) {

    override fun matches(command: Command): Boolean = command.action == CommandAction.OUT_COMMAND.value

    override fun process(command: OutCommand): Boolean = command.handleOutCommand()

    private fun OutCommand.handleOutCommand(): Boolean {
        // Stays false unless a response is actually sent; if safeRun ends the block early, false
        // is returned.
        var result = false
        safeRun {
            if (!TextUtils.isEmpty(content)) {
                val outCommand: Command =
                    GsonHolder.getExposeGson().fromJson(content, Command::class.java)
                val sinkDevice = outCommand.toDevice()
                // Example: an inner command with the OPEN_SCHEMA action, needResponse 1 and id 7
                // from a valid device yields a response with id 7 and returns true; needResponse 0
                // returns false with nothing sent.
                if (outCommand.action == CommandAction.OPEN_SCHEMA.value &&
                    sinkDevice.isValid && outCommand.needResponse == 1
                ) {
                    val response = ResponseCommand().apply {
                        this.id = outCommand.id
                    }
                    sink.sendResponse(response, sinkDevice)
                    result = true
                }
            }
        }
        return result
    }
}
