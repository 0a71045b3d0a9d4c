/*
 * Registers a CastAbilityImplProxy wrapping the given PluginHost as the CastAbility service, so
 * later ServiceManager lookups for CastAbility receive that proxy.
 */
package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.projectcast.CastAbility
import com.jupiter.builddependencies.dependency.ServiceManager

internal object CastAbilityRegistrar {
    internal fun registerCastAbility(pluginHost: PluginHost) {
        ServiceManager.registerService(CastAbility::class.java, CastAbilityImplProxy(pluginHost))
    }
}
