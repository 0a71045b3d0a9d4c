package com.bytedance.ott.cloud.common.handler

import com.bytedance.ott.cloud.common.request.SenderInfo
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.common.command2.DefaultCommandProcessor
import com.bytedance.ott.common.gson.GsonUtils
import kotlin.reflect.KClass

/**
 * Handles only commands that are SenderInfo and pass accepts(). The raw message is parsed again as
 * T rather than cast, so T needs fields that Gson can fill from the same JSON.
 */
abstract class CommandHandler<T : SenderInfo>(private val clazz: KClass<T>) : DefaultCommandProcessor() {

    override fun accept(command: Command, originMsg: String): Boolean {
        // Any other command gets false, and process() is never reached.
        if (command is SenderInfo && accepts(command)) {
            // parse the raw message into this handler's own command type
            val commandObj = GsonUtils.instance.fromJson(originMsg, clazz.java)
            // The result of process() becomes the result of accept().
            return process(commandObj)
        }
        return false
    }

    abstract fun accepts(command: Command): Boolean

    /** The action of a cloud command; accept() lets only SenderInfo reach accepts(). */
    protected val Command.type: String get() = (this as SenderInfo).action

    abstract fun process(commandObj: T): Boolean
}
