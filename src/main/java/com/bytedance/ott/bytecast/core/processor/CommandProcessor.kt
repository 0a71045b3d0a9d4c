package com.bytedance.ott.bytecast.core.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.common.command2.EventFilter
import com.bytedance.ott.common.gson.GsonUtils
import kotlin.reflect.KClass

/**
 * Takes the byte-cast commands that matches() picks, parsing the raw message again as this
 * processor's own command class so its own fields are filled.
 */
abstract class CommandProcessor<T : Command>(private val clazz: KClass<T>) : EventFilter {

    abstract fun matches(command: Command): Boolean

    abstract fun process(command: T): Boolean

    override fun accept(command: com.bytedance.ott.common.command2.Command, originMsg: String): Boolean {
        if (command is Command && matches(command)) {
            return process(GsonUtils.instance.fromJson(originMsg, clazz.java))
        }
        return false
    }
}
