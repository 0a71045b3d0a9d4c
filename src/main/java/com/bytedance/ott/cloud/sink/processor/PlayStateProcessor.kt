/*
 * Replies to a get_play_state request with an OnPlayStateCommand that carries the request id. Only
 * the device stored on the controller gets live player data; any other sender receives a bare STOP
 * state.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.bean.CloudPlayState
import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.GetPlayStateCommand
import com.bytedance.ott.cloud.common.request.OnPlayStateCommand
import com.bytedance.ott.cloud.common.state.cloudPlayState
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class PlayStateProcessor(private val controller: CloudSinkController) :
    CommandHandler<GetPlayStateCommand>(
        GetPlayStateCommand::class
    ) {
    override fun accepts(command: Command): Boolean {
        return command.type == "get_play_state"
    }

    override fun process(event: GetPlayStateCommand): Boolean {
        val message = OnPlayStateCommand()
        // Preset so that the early reply to a different device carries STOP. For the current
        // device it is overwritten at the end.
        message.setPlayState(CloudPlayState.STOP.value)

        message.setRequestId(event.requestId)
        val dev = event.device
        // This reply goes straight back to the asking device, without resolution, duration or
        // position.
        if (dev != controller.device) {
            controller.sendCommand(message, dev)
            return true
        }
        val player = controller.player
        message.setResolutionInfo(player?.resolution)
        message.setDuration(player?.duration)
        message.setPosition(player?.currentPosition)
        // With no player or no play state, the reply reports STOP.
        val cloudPlayState = player?.playState?.let {
            it.cloudPlayState()
        } ?: CloudPlayState.STOP
        message.setPlayState(cloudPlayState.value)
        controller.sendCommand(message)
        return true
    }
}
