/*
 * Handles commands with code 1005 by setting the player volume and then reporting a play action
 * for the current cast URL.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.VolumeCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController

class VolumeProcessor(private val sink: SinkController) : CommandProcessor<VolumeCommand>(VolumeCommand::class) {

    override fun matches(command: Command): Boolean = command.code == 1005

    override fun process(command: VolumeCommand): Boolean = command.handleVolume()

    private fun VolumeCommand.handleVolume(): Boolean {
        val volumeData = volume
        // A missing volume falls back to 1.
        sink.dispatcher?.setVolume(volumeData ?: 1)
        // With no cast info the report goes out with an empty URL.
        val url = sink.castInfo?.url ?: ""
        // Runs even when no dispatcher is set, so the report is sent whether or not the volume
        // change reached a player.
        sink.events?.reportPlayAction(url, 1008, sink.getDeviceAid())
        return true
    }

}
