/*
 * Byte-cast command with code 1005; volume stays null when the JSON omits it.
 */
package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

class VolumeCommand : BaseCommand(1005) {
    @SerializedName("volume")
    var volume: Int? = null
}
