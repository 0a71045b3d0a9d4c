/*
 * Converts a Gson JsonElement into an org.json JSONObject by writing the element to text and
 * parsing that text again.
 */
package com.bytedance.ott.common.gson

import com.bytedance.ott.common.utils.safeRun
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import org.json.JSONObject
import java.lang.reflect.Type

class JSONObjectDeserializer : JsonDeserializer<JSONObject> {
    override fun deserialize(
        element: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): JSONObject? {
        return parseJsonObject(element, type, context)
    }

    fun parseJsonObject(
        json: JsonElement?,
        type: Type?,
        context: JsonDeserializationContext?
    ): JSONObject? {
        var result: JSONObject? = null
        safeRun {
            result = JSONObject(json.toString())
        }
        // When parsing leaves result null, an empty JSONObject is returned instead, so this method
        // never returns null.
        return result ?: JSONObject()
    }
}
