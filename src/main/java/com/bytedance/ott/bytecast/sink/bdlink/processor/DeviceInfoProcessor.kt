/*
 * Handles commands with code 1016 by forwarding their video info, with the sink's current message,
 * to the player dispatcher.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.DeviceInfoCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController

class DeviceInfoProcessor(private val sink: SinkController) : CommandProcessor<DeviceInfoCommand>(DeviceInfoCommand::class) {

    override fun matches(command: Command): Boolean = command.code == 1016

    override fun process(command: DeviceInfoCommand): Boolean = command.handleDeviceInfo()

    private fun DeviceInfoCommand.handleDeviceInfo(): Boolean {
        videoInfo?.let {
            // Skipped when videoInfo is null or no dispatcher is set, yet the method still returns
            // true, so the command counts as handled.
            sink.dispatcher?.dispatch(sink.message, it)
        }
        return true
    }

}
