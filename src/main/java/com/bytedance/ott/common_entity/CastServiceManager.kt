/*
 * Keeps one implementation per interface class in a process-wide map, and a later registration for
 * the same class replaces the earlier one.
 */
package com.bytedance.ott.common_entity

import java.util.HashMap

/**
 * 投屏sdk注册服务管理类
 */
object CastServiceManager {
    private val serviceMap: HashMap<Class<*>, Any> = HashMap()

    fun <T : Any> registerService(api: Class<T>, impl: T): Boolean {
        if (api.isInstance(impl).not()) {
            return false
        }
        serviceMap[api] = impl as Any
        return true
    }

    inline fun <reified T> getService(): T? = getServiceOf(T::class.java)

    fun <T> getServiceOf(api: Class<T>): T? {
        val obj = serviceMap[api]
        // Also returns null for a class that was never registered, because isInstance(null) is
        // false.
        return if (api.isInstance(obj).not()) null else obj as T
    }
}
