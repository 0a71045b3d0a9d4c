/*
 * Iterates a JSONObject in the order of its keys() iterator, skipping keys whose opt value is
 * null, and can cast each value to a reified type.
 */
package com.bytedance.ott.common.utils.extension

import org.json.JSONObject

/**
 * JSONObject 扩展
 */
inline fun JSONObject.forEach(action: (key: String, item: Any) -> Unit) {
    for (key in keys()) {
        val item = opt(key) ?: continue
        action(key, item)
    }
}

inline fun <reified T> JSONObject.forEachAll(action: (key: String, item: T) -> Unit): Boolean {
    var isAll = true
    for (key in keys()) {
        val value = opt(key) ?: continue
        val item = value as? T
        // A value of another type clears isAll without stopping the loop.
        if (item == null) {
            isAll = false
            continue
        }
        action(key, item)
    }
    return isAll
}
