/*
 * Base filter that accepts no command; subclasses override accept to handle some.
 */
package com.bytedance.ott.common.command2

open class DefaultCommandProcessor : EventFilter {
    override fun accept(command: Command, originMsg: String): Boolean {
        return false
    }
}
