/*
 * Forwards a toast command's text to the device held by SinkContext. Unlike the other processors,
 * it needs no controller.
 */
package com.bytedance.ott.cloud.sink.processor

import android.text.TextUtils
import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.ToastCommand
import com.bytedance.ott.cloud.sink.context.SinkContext
import com.bytedance.ott.common.utils.runOnUIThread

class ToastProcessor : CommandHandler<ToastCommand>(ToastCommand::class) {

    override fun accepts(command: Command): Boolean {
        return "toast" == command.type
    }

    override fun process(event: ToastCommand): Boolean {
        val content = event.content ?: ""
        if (!TextUtils.isEmpty(content)) {
            // Sending is posted to the UI thread. Null or empty text is dropped before that, and
            // nothing is sent if SinkContext has no device.
            runOnUIThread {
                SinkContext.getDevice()?.send(content)
            }
        }
        return true
    }
}
