/*
 * Bootstraps the cast sink when the application process starts: it sets up the SDK context,
 * reports creation, registers the plugin host, starts the device-name broadcast exchange,
 * initialises the link and long-connection parameters, and may apply a plugin upgrade. When the
 * duplicate-process setting is on, all of that is skipped in any process whose name differs from
 * the package name. The process name is looked up once and cached in a field. It comes from the
 * running-process list or, failing that, from the kernel's per-process command line.
 */
package com.alvabex.tv.cast

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.text.TextUtils
import com.bytedance.ott.common_entity.SDKContext
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.bizpluginproxy.CastAbilityRegistrar
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.CastSdkInitializer
import com.alvabex.tv.cast.initializer.deviceinfo.DeviceInfoProvider
import com.alvabex.tv.cast.initializer.longconnect.LongConnectionImpl
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

class CastApplication : Application() {
    /**
     * Cache for the resolved process name; a null or empty value makes the next lookup try again.
     */
    private var processName: String? = null
    override fun onCreate() {
        super.onCreate()
        val currentProcessName = getProcessName(this)
        //只在主进程中初始化
        if (CastSinkSettings.applicationDuplicateOpt() && packageName != currentProcessName) {
            return
        }
        //初始化SDKContext
        SDKContext.init(this)
        CastEventReporter.reportAppCreated()
        CastAbilityRegistrar.registerCastAbility(CastPluginImpl())
        registerDeviceNameReceiver()
        CastSdkInitializer.initBdLink()
        LongConnectionImpl.getParams()
        CastLogger.log("CastApplication", "plugin cast application create")
        if (CastSinkSettings.reloadLelinkPlugin()) {
            CastPluginUtils.applyLelinkUpgrade()
        }
    }

    private fun registerDeviceNameReceiver() {
        // The current name goes out once straight away, and again each time another component
        // broadcasts the getdevicename action.
        sendDeviceNameBroadcast()
        val intentFilter = IntentFilter().apply {
            addAction("android.intent.action.cast.getdevicename")
        }
        registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    sendDeviceNameBroadcast()
                }
            }, intentFilter
        )
    }

    private fun sendDeviceNameBroadcast() {
        val i = Intent("android.intent.action.cast.changedevicename")
        i.putExtra("deviceName", DeviceInfoProvider.getCastName())
        CastHostUtils.instance.getHostApplication().sendBroadcast(i)
    }

    /**
     * 获得进程名字
     */
    private fun getProcessName(context: Context): String? {
        if (TextUtils.isEmpty(processName)) {
            var pid = -1
            try {
                pid = Process.myPid()
                val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val iterator: Iterator<*> = am.runningAppProcesses.iterator()
                while (iterator.hasNext()) {
                    val pi = iterator.next() as ActivityManager.RunningAppProcessInfo
                    if (pi.pid == pid) {
                        processName = pi.processName
                        break
                    }
                }
            } catch (e: Exception) {
            }
            // Reached with no name when the system service threw or no running-process entry
            // matched the current pid.
            if (TextUtils.isEmpty(processName)) {
                processName = readProcessNameFromCmdline()
            }
        }
        return processName
    }

    private fun readProcessNameFromCmdline(): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(
                InputStreamReader(
                    FileInputStream("/proc/" + Process.myPid() + "/cmdline"),
                    "iso-8859-1"
                )
            )
            val sb = StringBuilder()
            var chr: Int
            // read returns -1 at end of stream and 0 at the NUL that separates arguments, so the
            // loop keeps only the first argument; for example, bytes "a.b:svc", NUL, "x" give
            // "a.b:svc". ISO-8859-1 maps each byte to exactly one char.
            while (reader.read().also { chr = it } > 0) {
                sb.append(chr.toChar())
            }
            return sb.toString()
        } catch (ignored: Throwable) {
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (ex: Exception) {
                }
            }
        }
        // Null is returned only when opening or reading the file threw.
        return null
    }
}
