/*
 * Chooses, for each helper, between a newer implementation and a fallback in the host plugin's own
 * classes, so cast code runs on both older and newer hosts. Two flags, fixed when the object is
 * first initialized, decide the branch. castPluginVersionOk comes from the plugin application's
 * version and routes calls to an ICastService that is fetched once and then cached.
 * castPluginInstalledVersionOk comes from the installed cast plugin's version and picks this
 * package's utils and widgets over the host plugin's copies. On the fallback path, static classes
 * such as LiveSDKManager, SharedPrefHelper and VideoUtils do the same work.
 */
package com.alvabex.tv.cast.bizpluginproxy

import android.animation.TimeInterpolator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bytedance.mira.Mira
import com.google.gson.Gson
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.tv.cast.biz.utils.CornerStyle
import com.alvabex.tv.cast.bizpluginproxy.utils.DateTimeFormat
import com.alvabex.tv.cast.bizpluginproxy.utils.DrawableUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.KeyEventUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication2
import com.alvabex.tv.cast.bizpluginproxy.utils.isBelowApi18
import com.alvabex.tv.cast.biz.widget.RoundDrawable
import com.alvabex.tv.plugin.LiveSDKManager
import com.alvabex.tv.plugin.anim.CubicBezierInterpolator
import com.alvabex.tv.plugin.common.app.AbsPluginApplication
import com.alvabex.tv.plugin.common.schema.OpenUrlHelper
import com.alvabex.tv.plugin.daydream.DayDreamManager
import com.alvabex.tv.plugin.projectcast.CastUtils
import com.alvabex.tv.plugin.projectcast.DeviceNameConfig
import com.alvabex.tv.plugin.service.cast.ICastService
import com.alvabex.tv.plugin.tvbase.common.utils.AsyncQrCodeLoader
import com.alvabex.tv.plugin.tvbase.modules.mine.IMineService
import com.alvabex.tv.plugin.tvbase.modules.video.IVideoService
import com.alvabex.tv.plugin.utils.SharedPrefHelper
import com.alvabex.tv.plugin.video.VideoUtils
import com.jupiter.builddependencies.dependency.ServiceManager

object CastHostUtils {
    // The form Java and Kotlin callers use: CastHostUtils.instance.member().
    @JvmField val instance = this
    // 缓存的 ICastService，首次使用时获取
    private var castService: Any? = null
    /**
     * This flag is read once, when the object is initialized, from the plugin application's
     * version code and never changes afterwards. Every branch that calls ICastService depends on
     * it.
     */
    private val castPluginVersionOk = PluginVersionChecker.isPluginVersionSupported()
    /**
     * This flag is read once from the installed cast plugin's version through Mira. It selects
     * this package's key-event, drawable and date helpers, and isCastPluginEnabled returns it.
     */
    private val castPluginInstalledVersionOk = PluginVersionChecker.isCastPluginVersionSupported()

    /**
     * This exposes the installed cast plugin check, not the plugin-application check that guards
     * the ICastService calls.
     */
    fun isCastPluginEnabled() = castPluginInstalledVersionOk

    fun getGson() = Gson()

    /**
     * The service is looked up on first use and kept in castService. A null lookup leaves the
     * cache empty, so the next call looks again; meanwhile the cast to ICastService throws for
     * that null.
     */
    private fun getCastService(): ICastService {
        if (castService == null) {
            castService = ServiceManager.getService(ICastService::class.java)
        }
        return castService as ICastService
    }

    // The names most callers use for getApplication.
    fun getHostApplication() = getApplication()
    /**
     * This Java-named property getter calls getApplication on every read, so it follows the same
     * version branch.
     */
    @get:JvmName("hostApplication") val hostApplication get() = getApplication()

    fun getApplicationContext() = getApplication()

    fun getApplication(): Application {
        // The cast service supplies the context when the plugin application is new enough;
        // otherwise the plugin's own Application singleton is returned.
        return if (castPluginVersionOk) {
            getCastService().applicationContext
        } else {
            AbsPluginApplication.getInst()
        }
    }

    // 旧版本宿主统一使用插件 Application 作为 context
    fun handleOpenUrl(context: Context?, url: String?): Boolean {
        // Neither branch passes the context argument on: the service path receives only the url,
        // and the fallback always uses the plugin Application.
        return if (castPluginVersionOk) {
            getCastService().handleCastOpenUrl(url)
        } else {
            OpenUrlHelper.handleOpenUrl(AbsPluginApplication.getInst(), url)
        }
    }

    fun preloadLiveDns() {
        if (castPluginVersionOk) {
            getCastService().liveSDKManager.castLivePreDnsOptimize()
        } else {
            LiveSDKManager.castLivePreDnsOptimize()
        }
    }

    fun isLiveSdkInitialized(): Boolean {
        return if (castPluginVersionOk) {
            getCastService().liveSDKManager.isHasInit
        } else {
            LiveSDKManager.isHasInit()
        }
    }

    fun initLiveSdk(callback: (() -> Unit)?) {
        if (castPluginVersionOk) {
            // Both branches wrap the optional callback, so a null callback still starts
            // initialization and simply receives no notification.
            getCastService().liveSDKManager.initLiveSDK { callback?.invoke() }
        } else {
            LiveSDKManager.initLiveSDK(LiveSDKManager.InitListener { callback?.invoke() })
        }
    }

    fun executePendingActions3() {
        if (castPluginVersionOk) {
            getCastService().executePendingActions()
        } else {
            CastUtils.executePendingActions()
        }
    }

    fun getResources(): Resources {
        // Unlike getApplication, this branches on the installed cast plugin's version and then
        // reads resources from getApplication2 rather than from the cast service.
        return if (isCastPluginEnabled()) {
            getApplication2().resources
        } else {
            AbsPluginApplication.getInst().resources
        }
    }

    fun formatTime(time: Long) = getTimeString(time)

    fun getTimeString(time: Long): String {
        return if (castPluginInstalledVersionOk) {
            DateTimeFormat.getTimeString(time)
        } else {
            com.alvabex.tv.plugin.utils.DateTimeFormat.getTimeString(time)
        }
    }

    // The name most callers use.
    @JvmStatic
    fun dpToPx(value: Float): Int = dp(value)

    @JvmStatic
    fun dp(value: Float): Int {
        // The host's compat density is preferred, and a density of zero or below falls back to the
        // display metrics of getApplication2.
        var density = HostApplicationUtils.getCompatDensity()
        if (density <= 0f) {
            density = getApplication2().resources.displayMetrics.density
        }
        // Adding 0.5 before truncation rounds positive results half up. Density 2.0 with value 6
        // gives 12.5, so 12; density 1.5 with value 3 gives 5.0, so 5. For negative values,
        // truncation goes toward zero: density 2.0 with value -1 gives -1.5, so -1. A value of
        // exactly 0 returns 0 without using the density.
        return if (value != 0f) (density * value + 0.5f).toInt() else 0
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }
        // The search walks baseContext recursively through wrappers until it reaches an Activity.
        // A Context that is not a ContextWrapper ends the search with null.
        if (context is ContextWrapper) {
            return if (context is Activity) context else findActivity(context.baseContext)
        }
        return null
    }

    fun getMineFeedbackView2(context: Context?) = getMineFeedbackView(context)

    fun getMineFeedbackView(context: Context?): View? {
        return if (castPluginVersionOk) {
            // Unlike the other service calls here, this one fetches ICastService anew instead of
            // going through the castService cache.
            ServiceManager.getService(ICastService::class.java).getMineFeedbackView(context)
        } else {
            ServiceManager.getService(IMineService::class.java).getMineFeedbackView(context)
        }
    }

    fun getCastTimeInterpolator2(x1: Float, y1: Float, x2: Float, y2: Float): TimeInterpolator {
        return if (castPluginVersionOk) {
            getCastService().getCastTimeInterpolator(x1, y1, x2, y2)
        } else {
            CubicBezierInterpolator(x1, y1, x2, y2)
        }
    }

    /**
     * The key-event helpers and the shape and selector builders below branch on the installed cast
     * plugin's version, not on the plugin-application flag.
     */
    @JvmStatic
    fun isLongPress(keyCode: Int): Boolean {
        return if (castPluginInstalledVersionOk) {
            KeyEventUtils.isLongPress(keyCode)
        } else {
            com.alvabex.tv.plugin.utils.KeyEventUtils.isLongPress(keyCode)
        }
    }

    fun hasReachBorder(group: ViewGroup?, direction: Int): Boolean {
        return if (castPluginInstalledVersionOk) {
            KeyEventUtils.hasReachBorder(group, direction)
        } else {
            com.alvabex.tv.plugin.utils.KeyEventUtils.hasReachBorder(group, direction)
        }
    }

    fun direction2ArrowKeyCode(direction: Int): Int {
        return if (castPluginInstalledVersionOk) {
            KeyEventUtils.direction2ArrowKeyCode(direction)
        } else {
            com.alvabex.tv.plugin.utils.KeyEventUtils.direction2ArrowKeyCode(direction)
        }
    }

    fun makeRoundDrawable(bitmap: Bitmap?, radius: Float, flags: Int = 0): Drawable {
        return if (castPluginInstalledVersionOk) {
            val drawable = RoundDrawable(bitmap)
            // Each branch applies one radius to all four corners, using the CornerStyle enum that
            // belongs to its own RoundDrawable type; the two enums are not interchangeable.
            drawable.setCornerRadius(radius, CornerStyle.All)
            drawable
        } else {
            val drawable = com.alvabex.tv.plugin.widget.RoundDrawable(bitmap)
            drawable.setCornerRadius(radius, com.alvabex.tv.plugin.ui.CornerStyle.ALL)
            drawable
        }
    }

    fun makeShape(type: Int, color: Int, cornerRadius: Int): GradientDrawable {
        return if (castPluginInstalledVersionOk) {
            DrawableUtils.makeShape(type, color, cornerRadius)
        } else {
            com.alvabex.tv.plugin.ui.DrawableUtils.makeShape(type, color, cornerRadius)
        }
    }

    fun makeGradientRectShape(
        startColor: Int,
        endColor: Int,
        cornerRadius: Int,
        strokeWidth: Int,
        orientation: GradientDrawable.Orientation?
    ): GradientDrawable {
        return if (castPluginInstalledVersionOk) {
            DrawableUtils.makeGradientRectShape(startColor, endColor, cornerRadius, strokeWidth, orientation)
        } else {
            com.alvabex.tv.plugin.ui.DrawableUtils.makeGradientRectShape(
                startColor, endColor, cornerRadius, strokeWidth, orientation
            )
        }
    }

    fun setSurfaceKeepScreenOn(keepOn: Boolean) {
        // Any Throwable is swallowed, including one thrown by the service lookup, so a failure
        // leaves the screen-on state unchanged and the caller is not told.
        try {
            if (castPluginVersionOk) {
                getCastService().setSurfaceKeepScreenOn(keepOn)
            } else {
                DayDreamManager.setSurfaceKeepScreenOn(keepOn)
            }
        } catch (e: Throwable) {
            // 设置失败时忽略
        }
    }

    fun getLongOfSharedPref(spName: String?, key: String?, defaultValue: Long): Long {
        return if (castPluginVersionOk) {
            getCastService().getLongOfSharedPref(spName, key, defaultValue)
        } else {
            SharedPrefHelper.getInstance().getLong(spName, key, defaultValue)
        }
    }

    fun putLongOfSharedPref(spName: String?, key: String?, value: Long) {
        if (castPluginVersionOk) {
            getCastService().putLongOfSharedPref(spName, key, value)
        } else {
            SharedPrefHelper.getInstance().putLong(spName, key, value)
        }
    }

    fun loadQrCode(view: ImageView?, url: String?, width: Int, height: Int) {
        if (castPluginVersionOk) {
            getCastService().loadQrCodeLoader(view, url, width, height)
        } else {
            AsyncQrCodeLoader.load(view, url, width, height)
        }
    }

    fun getPlayerCacheSeconds(): Int {
        return if (castPluginVersionOk) {
            getCastService().playerCacheSeconds
        } else {
            VideoUtils.getPlayerCacheSeconds()
        }
    }

    fun getPlayerEnableVolumeBalance(): Int {
        return if (castPluginVersionOk) {
            getCastService().playerEnableVolumeBalance
        } else {
            VideoUtils.getPlayerEnableVolumeBalance()
        }
    }

    fun getFocusBitmap(): Bitmap? {
        return if (castPluginInstalledVersionOk) {
            com.alvabex.tv.cast.bizpluginproxy.utils.getFocusBitmap()
        } else {
            com.alvabex.tv.plugin.ui.getFocusBitmap()
        }
    }

    fun needUnion(): Boolean {
        return if (castPluginInstalledVersionOk) {
            isBelowApi18
        } else {
            com.alvabex.tv.plugin.ui.needUnion()
        }
    }

    /**
     * The defaults are evaluated before the branch is chosen. dp(6f) yields an Int that is converted
     * to Float. The focusBitmap default always comes from the bizpluginproxy utils, even when the
     * else path runs.
     */
    fun makeColorfulButtonSelector(
        radius: Float = dp(6f).toFloat(),
        color: Int = Color.WHITE and 0x0FFFFFFF,
        strokeWidth: Int = 0,
        focusBitmap: Bitmap? = com.alvabex.tv.cast.bizpluginproxy.utils.getFocusBitmap()
    ): StateListDrawable {
        return if (castPluginInstalledVersionOk) {
            com.alvabex.tv.cast.bizpluginproxy.utils.makeRoundedFocusSelector(
                radius,
                CornerStyle.All,
                color,
                strokeWidth,
                focusBitmap
            )
        } else {
            com.alvabex.tv.plugin.ui.makeColorfulButtonSelector(
                radius,
                com.alvabex.tv.plugin.ui.CornerStyle.ALL,
                color,
                strokeWidth,
                focusBitmap
            )
        }
    }

    /**
     * The color defaults are white with the alpha byte masked to 0x0F: 0xFFFFFFFF and 0x0FFFFFFF
     * gives 0x0FFFFFFF, a nearly transparent white. The start and end colors need toInt because
     * their hex literals exceed Int's range and are typed as Long.
     */
    fun makeGradientButtonSelector(
        radius: Float = 0f,
        color: Int = Color.WHITE and 0x0FFFFFFF,
        borderColor: Int = Color.WHITE and 0x0FFFFFFF,
        startColor: Int = 0xFFFCCC9B.toInt(),
        endColor: Int = 0xFFE6A665.toInt(),
        orientation: GradientDrawable.Orientation = GradientDrawable.Orientation.TL_BR
    ): Drawable {
        return if (castPluginInstalledVersionOk) {
            com.alvabex.tv.cast.bizpluginproxy.utils.makeGradientFocusSelector(
                radius,
                CornerStyle.All,
                color,
                borderColor,
                startColor,
                endColor,
                orientation
            )
        } else {
            com.alvabex.tv.plugin.ui.makeGradientButtonSelector(
                radius,
                com.alvabex.tv.plugin.ui.CornerStyle.ALL,
                color,
                borderColor,
                startColor,
                endColor,
                orientation
            )
        }
    }

    fun makeCastPlayControlLayoutNormalButtonSelector(): StateListDrawable {
        return if (castPluginInstalledVersionOk) {
            com.alvabex.tv.cast.bizpluginproxy.utils.makePlayControlLayoutNormalButtonSelector()
        } else {
            com.alvabex.tv.plugin.ui.makePlayControlLayoutNormalButtonSelector()
        }
    }

    fun isTTEngineDataLoaderReady(): Boolean {
        // A gate on the host plugin's version through Mira runs before either branch. Below
        // 3840000, or when the lookup throws, the method answers false without touching any
        // service.
        if (!isPluginVersionAtLeast(3840000)) {
            return false
        }
        return if (castPluginVersionOk) {
            getCastService().isInitTTEngineDataLoader
        } else {
            val videoService = ServiceManager.getService(IVideoService::class.java)
            // A missing IVideoService counts as not ready.
            videoService?.isInitTTEngineDataLoader ?: false
        }
    }

    /**
     * Both branches unwrap the DeviceName, so callers receive its value rather than the wrapper.
     */
    fun getDeviceName2() = if (castPluginVersionOk) {
        getCastService().deviceName.value
    } else {
        DeviceNameConfig.getDeviceName().value
    }

    /**
     * 判断宿主插件版本
     */
    fun isPluginVersionAtLeast(version: Int): Boolean {
        // The plugin's version code is read through Mira on every call and never cached. Any
        // Throwable from the lookup or from reading mVersionCode, such as when the plugin is null,
        // yields false.
        return try {
            val pluginVersion = Mira.getPlugin("com.alvabex.tv.plugin")
            pluginVersion.mVersionCode >= version
        } catch (e: Throwable) {
            false
        }
    }
}
