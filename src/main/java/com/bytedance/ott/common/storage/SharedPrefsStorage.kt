/*
 * Keeps key-value pairs in a private SharedPreferences file and converts values by type in both
 * directions. put stores primitives and strings natively and anything else as its toString text.
 * get picks the reader from the runtime type of the supplied default, so a key must be read with a
 * default of the type it was written as.
 */
package com.bytedance.ott.common.storage

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.bytedance.ott.common.gson.GsonHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pluto.Pluto
import org.json.JSONArray
import org.json.JSONObject

class SharedPrefsStorage(context: Context, fileName: String) : KeyValueStore {

    private val prefs: SharedPreferences = Pluto.getSharedPreferences(
        context, fileName, Context.MODE_PRIVATE
    )

    override fun put(key: String, value: Any) {
        val edit = prefs.edit()

        // Other objects, including JSONObject and JsonArray, are stored as text, which get parses
        // back when given a default of the same type.
        when (value) {
            is Int -> edit.putInt(key, value).apply()
            is Float -> edit.putFloat(key, value).apply()
            is Long -> edit.putLong(key, value).apply()
            is Boolean -> edit.putBoolean(key, value).apply()
            is String -> edit.putString(key, value).apply()
            else -> edit.putString(key, value.toString()).apply()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: String, default: T): T {
        // Any branch that yields null, including unreadable JSON and unsupported default types,
        // ends in default through the as? T ?: default step.
        return when (default) {
            is Int -> prefs.getInt(key, default as Int)
            is Float -> prefs.getFloat(key, default as Float)
            is Long -> prefs.getLong(key, default as Long)
            is Boolean -> prefs.getBoolean(key, default as Boolean)
            is String -> prefs.getString(key, default as String)?.let { it }
            is JSONObject -> try {
                // An absent or empty string gives null rather than an empty JSONObject, so the
                // caller gets its default; malformed text is caught and ends the same way.
                prefs.getString(key, "")?.let {
                    if (!TextUtils.isEmpty(it)) JSONObject(it) else null
                }
            } catch (e: Exception) {
                null
            }
            is JSONArray -> try {
                prefs.getString(key, "")?.let {
                    if (!TextUtils.isEmpty(it)) JSONArray(it) else null
                }
            } catch (e: Exception) {
                null
            }
            is JsonObject -> try {
                prefs.getString(key, "")?.let {
                    if (!TextUtils.isEmpty(it)) GsonHolder.getExposeGson()
                        .fromJson(it, JsonObject::class.java) else null
                }
            } catch (e: Exception) {
                null
            }
            is JsonArray -> try {
                prefs.getString(key, "")?.let {
                    if (!TextUtils.isEmpty(it)) GsonHolder.getExposeGson()
                        .fromJson(it, JsonArray::class.java) else null
                }
            } catch (e: Exception) {
                null
            }
            else -> null
        } as? T ?: default
    }
}
