/*
 * Forwards host-to-cast-plugin requests to whatever CastHostAbility the ServiceManager holds at
 * the moment of each call. Every method looks the service up again and never caches it, so a
 * service registered later is picked up by the next call. When no service is registered, the
 * methods that return nothing do nothing, sendEvent answers false and the getters answer null.
 * isServiceAvailable lets a caller check for the service first.
 */
package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.projectcast.CastHostAbility
import com.jupiter.builddependencies.dependency.ServiceManager
import com.ss.android.videoshop.api.IVideoEngineFactory
import com.ss.ttvideoengine.TTVideoEngine
import org.json.JSONObject

/**
 * # 宿主 -> 投屏插件 Ability SPI 接口
 */
object CastHostAbilityProxy {
    // The form Java and Kotlin callers use: CastHostAbilityProxy.instance.member().
    @JvmField val instance = this

    // 通知投屏的 SDK 做相应的初始化
    fun initCastSinkBridge() {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        castHostAbility?.initCastSinkBridge()
    }

    // 发送事件
    fun sendEvent(data: String): Boolean {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        return castHostAbility?.sendEvent(data) ?: false
    }

    // 获取宿主插件的 setting 配置
    fun <T> getPluginSetting(key: String): T? {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        // T is erased, so this cast is unchecked at runtime: a setting of another type passes
        // through here and fails only where the caller uses it as T.
        return castHostAbility?.getPluginSettings(key) as T?
    }

    // 通知投屏开始
    fun notifyCastStart(mode: Int) {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        castHostAbility?.notifyCastStart(mode)
    }

    /**
     * Behaves like the one-argument form and also passes the optional JSON payload through
     * unchanged, including null.
     */
    fun notifyCastStart(mode: Int, json: JSONObject?) {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        castHostAbility?.notifyCastStart(mode, json)
    }

    // 通知投屏结束
    fun notifyCastEnd(mode: Int) {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        castHostAbility?.notifyCastEnd(mode)
    }

    fun notifyCastEnd(mode: Int, json: JSONObject?) {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        castHostAbility?.notifyCastEnd(mode, json)
    }

    // 获取 Ability 有效性
    fun isServiceAvailable(): Boolean {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        // The answer holds only at the moment of the call; the other methods repeat the lookup and
        // do not depend on this result.
        return castHostAbility != null
    }

    // 获取投屏的 VideoEngineFactory
    fun getCastVideoEngineFactory(): IVideoEngineFactory? {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        return castHostAbility?.castVideoEngineFactory
    }

    // 获取当前 PlayerEngine
    fun getCurrentEngine(): TTVideoEngine? {
        val castHostAbility = ServiceManager.getService(CastHostAbility::class.java)
        return castHostAbility?.currentEngine
    }
}
