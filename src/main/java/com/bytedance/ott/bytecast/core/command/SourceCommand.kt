/*
 * Byte-cast command with code 1004 carrying a source string, null when absent.
 */
package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

class SourceCommand : BaseCommand(1004) {
    @SerializedName("source")
    var source: String? = null
}
