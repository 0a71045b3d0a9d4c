/*
 * Byte-cast command with code 1011 carrying the seek position; it defaults to 0.
 */
package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

class SeekCommand : BaseCommand(1011) {
    @SerializedName("position")
    var position: Long = 0
}
