/*
 * Converts an org.json JSONObject into a Gson JsonObject by writing it to text and reading that
 * text back with the shared expose Gson instance.
 */
package com.bytedance.ott.common.gson

import com.bytedance.ott.common.utils.safeRun
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.json.JSONObject
import java.lang.reflect.Type

class JSONObjectSerializer : JsonSerializer<JSONObject> {
    override fun serialize(
        src: JSONObject?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        return toJsonElement(src, type, context)
    }

    fun toJsonElement(
        src: JSONObject?,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        var result: JsonObject? = null
        safeRun {
            // A null src passes null to fromJson, which Gson answers with null, so the
            // empty-object fallback below applies.
            result =
                GsonHolder.getExposeGson().fromJson(src?.toString(), JsonObject::class.java)
        }
        return result ?: JsonObject()
    }
}
