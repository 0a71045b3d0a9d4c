/*
 * Extensions that walk a JSONArray by index, cast each element to a reified type and either pass
 * it to a callback or collect it into a list. Every function skips indexes where opt returns null.
 * The variants differ only in how they treat an element that is not a T: they skip it, report it
 * through a false return, or replace it with a default.
 */
package com.bytedance.ott.common.utils.extension

import org.json.JSONArray

/**
 * JSONArray 扩展
 */
inline fun <reified T> JSONArray.firstOrNull(predicate: (T) -> Boolean): T? {
    for (i in 0 until length()) {
        // An element that is not a T is skipped without reaching the predicate.
        val item = opt(i) as? T ?: continue
        if (predicate(item)) {
            return item
        }
    }
    return null
}

inline fun JSONArray.forEach(action: (item: Any) -> Unit) {
    for (i in 0 until length()) {
        val item = opt(i) ?: continue
        action(item)
    }
}

inline fun <reified T> JSONArray.forEachAll(action: (item: T) -> Unit): Boolean {
    var isAll = true
    for (i in 0 until length()) {
        val value = opt(i) ?: continue
        val item = value as? T
        // A non-T element clears isAll but the loop goes on, so the action still receives every T
        // element.
        if (item == null) {
            isAll = false
            continue
        }
        action(item)
    }
    return isAll
}

inline fun <reified T> JSONArray.forEach(nullDefault: T, action: (item: T) -> Unit) {
    for (i in 0 until length()) {
        val item = opt(i) ?: continue
        val typed = item as? T
        if (typed != null) {
            action(typed)
        } else {
            action(nullDefault)
        }
    }
}

inline fun JSONArray.forEachIndexed(action: (index: Int, item: Any) -> Unit) {
    for (i in 0 until length()) {
        val item = opt(i) ?: continue
        action(i, item)
    }
}

inline fun <reified T> JSONArray.forEachIndexedAll(action: (index: Int, item: T) -> Unit): Boolean {
    var isAll = true
    for (i in 0 until length()) {
        val value = opt(i) ?: continue
        val item = value as? T
        if (item == null) {
            isAll = false
            continue
        }
        action(i, item)
    }
    return isAll
}

inline fun <reified T> JSONArray.forEachIndexed(nullDefault: T, action: (index: Int, item: T) -> Unit) {
    for (i in 0 until length()) {
        val item = opt(i) ?: continue
        val typed = item as? T
        if (typed != null) {
            action(i, typed)
        } else {
            action(i, nullDefault)
        }
    }
}

/**
 * Each non-T element becomes nullDefault, so with the default of null, [1, "a"] read as Int gives
 * [1, null].
 */
inline fun <reified T> JSONArray.toList(nullDefault: T? = null): List<T?> {
    val list = arrayListOf<T?>()
    for (i in 0 until length()) {
        val item = opt(i) ?: continue
        val typed = item as? T
        if (typed != null) {
            list.add(typed)
        } else {
            list.add(nullDefault)
        }
    }
    return list
}

inline fun <reified T> JSONArray.toListNonNull(nullDefault: T? = null): List<T> {
    val list = arrayListOf<T>()
    // Without a default, non-T elements are dropped, so [1, "a"] read as Int gives [1].
    if (nullDefault == null) {
        for (i in 0 until length()) {
            val item = opt(i) as? T ?: continue
            list.add(item)
        }
    } else {
        // Only null elements are skipped here; elements that are not a T become nullDefault
        @Suppress("UNCHECKED_CAST")
        val untypedList = list as MutableList<Any>
        for (i in 0 until length()) {
            val item = opt(i) ?: continue
            untypedList.add(item as? T ?: nullDefault)
        }
    }
    return list
}
