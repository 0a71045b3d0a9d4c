package com.bytedance.ott.bytecast.core.utils

/**
 * Bounds the sends in flight: accept takes a slot (false when all are taken), release gives it
 * back once the send has ended.
 */
class MessageLimiter(private val max: Int = 20) {

    class Message(val content: String)

    private val inFlight = HashSet<Message>()

    @Synchronized
    fun accept(message: Message): Boolean {
        if (inFlight.size >= max) {
            return false
        }
        inFlight.add(message)
        return true
    }

    @Synchronized
    fun release(message: Message) {
        inFlight.remove(message)
    }
}
