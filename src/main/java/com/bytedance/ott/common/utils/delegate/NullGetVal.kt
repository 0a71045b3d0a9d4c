/*
 * Read-only delegate that caches the supplier's result and calls the supplier again on any read
 * while the cache is still null.
 */
package com.bytedance.ott.common.utils.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 只读委托，get 为 null 时获取值
 */
class NullGetVal<T>(
        private val getValue: () -> T
) : ReadOnlyProperty<Any, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (value == null) {
            value = getValue()
        }
        return value as T
    }
}
