/*
 * Shows a one-shot toast with the current cast resolution. markResolutionChanged arms a flag, and
 * the next showResolutionChangeToast call consumes it and shows a toast if the play info has a
 * non-empty resolution. clearResolutionChanged disarms the flag without a toast.
 */
package com.alvabex.tv.cast.initializer.utils

import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication2
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

/**
 * 投屏分辨率切换提示辅助类
 * 
 * 功能：
 * - 标记正在进行的分辨率切换
 * - 标记后显示分辨率切换成功提示
 */
object ResolutionToastHelper {
    
    /** 是否标记了分辨率正在切换 */
    private var resolutionChangePending = false
    
    /**
     * 标记分辨率正在切换
     */
    fun markResolutionChanged() {
        resolutionChangePending = true
    }
    
    /**
     * 清除标记
     */
    fun clearResolutionChanged() {
        resolutionChangePending = false
    }
    
    /**
     * 显示分辨率切换成功提示
     * 只有标记了分辨率变化时才显示
     */
    fun showResolutionChangeToast() {
        if (!resolutionChangePending) return
        // Cleared before the early returns below, so one mark leads to at most one attempt, even
        // when no resolution is found.
        resolutionChangePending = false
        
        val playInfo = SinkVideoPlayerControllerProxy.playInfo ?: return
        val resolutionInfo = playInfo.findResolutionInfo() ?: return
        val currentResolution = resolutionInfo.showResolution
        
        if (currentResolution.isNullOrEmpty()) return
        
        val context = CastHostUtils.hostApplication
        // String resources come from the plugin application when the cast plugin is enabled, and
        // otherwise from AbsPluginApplication. The toast context is always the host application.
        val resources = if (CastHostUtils.isCastPluginEnabled()) {
            getApplication2().resources
        } else {
            AbsPluginApplication.getInst().resources
        }
        ToastUtils.showCenterToast(
            context,
            resources.getString(R.string.cast_resolution_change_success_tip, currentResolution)
        )
    }
}
