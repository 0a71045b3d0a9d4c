package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

// Asks the sink to open a schema (action openSchema); data is the schema.
class SchemaCommand : BaseCommand() {
    @SerializedName("data")
    var data: String? = null
}
