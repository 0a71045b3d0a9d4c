/*
 * Handles commands with code 1006 by handing the sending device to HeartBeatManager.onPlaySource,
 * always returning true.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.sink.heartbeat.HeartBeatManager
import com.bytedance.ott.bytecast.sink.internal.SinkController

class ReportProcessor(private val sink: SinkController) : CommandProcessor<Command>(Command::class) {

    override fun matches(command: Command): Boolean = command.code == 1006

    override fun process(command: Command): Boolean {
        HeartBeatManager.onPlaySource(command.toDevice())
        return true
    }

}
