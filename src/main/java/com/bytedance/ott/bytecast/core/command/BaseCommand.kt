package com.bytedance.ott.bytecast.core.command

/**
 * Any command as it is parsed from the wire or sent to a source; cmd is its code for reports.
 */
open class BaseCommand() : Command() {
    constructor(code: Int) : this() {
        this.code = code
    }

    val cmd: Int?
        get() = code
}
