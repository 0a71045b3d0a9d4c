package com.bytedance.ott.common.command2

import com.bytedance.ott.common.gson.GsonHolder
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommandDispatcherTest {
    class PingCommand : Command()

    /** Claims commands by their type, as the bytecast processors do. */
    class PingProcessor : DefaultCommandProcessor() {
        var calls = 0
        override fun accept(command: Command, originMsg: String): Boolean {
            calls++
            return command is PingCommand
        }
    }

    /** Claims commands by the action in the raw message, as the cloud handlers do. */
    class ActionFilter(private val action: String) : EventFilter {
        override fun accept(command: Command, scene: String): Boolean =
            GsonHolder.instance.fromJson(scene, JsonObject::class.java).get("action")?.asString == action
    }

    @Test
    fun anyAcceptingProcessorMakesTheDispatchTrue() {
        val ping = PingProcessor()
        CommandDispatcher.register(ping)
        CommandDispatcher.register(ping)
        CommandDispatcher.register(ActionFilter("pause"))

        // Claimed by the first processor only; the last one refuses.
        assertTrue(CommandDispatcher.accept(PingCommand(), "{}"))
        assertEquals(1, ping.calls)
        assertTrue(CommandDispatcher.accept(Command(), """{"action":"pause"}"""))
        assertFalse(CommandDispatcher.accept(Command(), """{"action":"stop"}"""))
        assertEquals(3, ping.calls)
    }
}
