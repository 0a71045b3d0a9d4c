package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.CommandAction

// The answer to a command that asked for one: its id, and code 0 for done.
class ResponseCommand : BaseCommand() {
    init {
        action = CommandAction.ACK.value
    }
}
