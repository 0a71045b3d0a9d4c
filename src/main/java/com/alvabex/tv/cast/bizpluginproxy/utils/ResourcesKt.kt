/*
 * Returns the Application, and its Resources, from the cast service when the plugin version is
 * supported. Otherwise it uses the plugin's own application. The check runs on every call.
 */
@file:JvmName("ResourcesKt")

package com.alvabex.tv.cast.bizpluginproxy.utils

import android.app.Application
import android.content.res.Resources
import com.alvabex.tv.cast.bizpluginproxy.PluginVersionChecker
import com.alvabex.tv.plugin.common.app.AbsPluginApplication
import com.alvabex.tv.plugin.service.cast.ICastService
import com.jupiter.builddependencies.dependency.ServiceManager

fun getApplication(): Application {
    return if (PluginVersionChecker.instance.isPluginVersionSupported) {
        // Throws if ServiceManager returns no ICastService.
        ServiceManager.getService(ICastService::class.java)!!.applicationContext
    } else {
        AbsPluginApplication.getInst()
    }
}

fun getApplication2() = getApplication()

fun getResources(): Resources {
    return getApplication().resources
}
