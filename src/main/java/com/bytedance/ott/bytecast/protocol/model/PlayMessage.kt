package com.bytedance.ott.bytecast.protocol.model

import com.bytedance.ott.bytecast.core.command.PlayCommand

// A play message as a source sends it: the same JSON as the play command.
typealias PlayMessage = PlayCommand
