/*
 * Passes device and mode queries to the listener set by setListener. Until a listener is set, each
 * query returns false or a fixed default name.
 */
package com.bytedance.ott.common_entity

object SettingContext {
    private var listener: SettingContextListener? = null

    fun setListener(contextListener: SettingContextListener) {
        listener = contextListener
    }

    fun isOfficalDevice(uuid: String?): Boolean {
        return listener?.isOfficalDevice(uuid) ?: false
    }

    fun isWeaken(): Boolean {
        return listener?.isWeaken() ?: false
    }

    fun getOfficalDeviceName(): String {
        return listener?.officalDeviceName ?: "鲜时光"
    }
}
