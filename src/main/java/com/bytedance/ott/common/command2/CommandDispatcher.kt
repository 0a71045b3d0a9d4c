package com.bytedance.ott.common.command2

object CommandDispatcher : EventFilter {

    private val processors: MutableList<EventFilter> = ArrayList()

    /**
     * Synchronized and checked by equals, so a processor registered twice still runs once.
     */
    @Synchronized
    fun register(processor: EventFilter) {
        if (!processors.contains(processor)) {
            processors.add(processor)
        }
    }

    // Every processor is called; the result is true when any of them accepted the command.
    override fun accept(command: Command, originMsg: String): Boolean {
        // With no processors registered, the result is false.
        var result = false
        for (processor in synchronized(this) { processors.toList() }) {
            result = processor.accept(command, originMsg) || result
        }
        return result
    }

}
