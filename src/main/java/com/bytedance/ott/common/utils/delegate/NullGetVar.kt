/*
 * Read-write delegate that caches the supplier's result, where a read calls the supplier whenever
 * the stored value is null.
 */
package com.bytedance.ott.common.utils.delegate

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 读写委托，get 为 null 时获取值
 */
class NullGetVar<T>(
        private val getValue: () -> T
) : ReadWriteProperty<Any, T> {
    private var mValue: T? = null

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        if (mValue == null) {
            mValue = getValue()
        }
        return mValue as T
    }

    /**
     * Assigning null makes the next read call the supplier again.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, mValue: T) {
        this.mValue = mValue
    }
}
