/*
 * Manages the process named after the app package plus ":hpplay", which is started through the
 * LelinkCheck service. reloadLeBoPlugin stops the service, kills the process and then runs
 * startLeBoProcessRunnable, which waits for the process to disappear before starting the service
 * again. startLelinkService starts the service only when the lelink plugin is installed, lelink is
 * not disabled and the process is absent. Delayed steps run on the main thread through
 * mainHandler.
 */
package com.alvabex.tv.cast.biz.utils

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.mira.Mira
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.initializer.utils.CastLogger
import org.json.JSONObject

object LeBoHelper {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set once a reload begins and not reset anywhere in this object, so reloadLeBoPlugin acts at
     * most once per process.
     */
    private var reloadStarted = false

    /**
     * Parsed cast config, kept after the first successful parse; later config changes are not
     * read.
     */
    private var cachedConfig: JSONObject? = null

    /**
     * Counts runs of startLeBoProcessRunnable and is not reset, so all restart checks share the
     * MAX_RELOAD_COUNT limit.
     */
    private var retryCount = 0
    /**
     * lazy lets the runnable post itself again through this property.
     */
    private val startLeBoProcessRunnable: Runnable by lazy {
        Runnable {
            retryCount++
            if (retryCount <= MAX_RELOAD_COUNT) {
                // If the process is gone, the service is started once and no more checks are
                // posted; if it is still present, the check runs again in 3000 ms. With the 400 ms
                // lead from reloadLeBoPlugin, checks fall at about 0.4, 3.4, 6.4 and 9.4 s, and a
                // fifth run does nothing.
                if (findLeBoProcessId(CastHostUtils.getApplicationContext()) == 0) {
                    // 乐播进程还没有启动，尝试启动 LelinkCheck 服务
                    val app = CastHostUtils.getApplicationContext()
                    val intent = Intent().apply {
                        component = ComponentName(app.packageName, "com.alvabex.android.common.businesslib.common.app.LelinkCheck")
                    }
                    try {
                        app.startService(intent)
                        CastEventReporter.reportStageResult("try to start LelinkCheck service", 0, extra = "reload lebo, times: $retryCount")
                    } catch (e: Exception) {
                        Logger.e(e.toString())
                    }
                } else {
                    mainHandler.postDelayed(startLeBoProcessRunnable, 3000)
                }
            }
        }
    }

    /**
     * 刷新乐播进程：停止 LelinkCheck 服务并结束乐播进程，随后重新启动。这个方法自己做开关和进程检查
     */
    fun reloadLeBoPlugin() {
        if (!reloadStarted && isReloadEnabled()) {
            val pid = findLeBoProcessId(CastHostUtils.getApplicationContext())
            // pid is 0 when no matching process is found, so nothing is reloaded unless the
            // process is running.
            if (pid > 0) {
                reloadStarted = true
                runSafely {
                    val app = CastHostUtils.getApplicationContext()
                    val intent = Intent().apply {
                        component = ComponentName(app.packageName, "com.alvabex.android.common.businesslib.common.app.LelinkCheck")
                    }
                    CastHostUtils.getApplicationContext()?.stopService(intent)
                    // The service is stopped first; 200 ms later the process is killed, and 200 ms
                    // after that the restart check begins.
                    mainHandler.postDelayed({
                        CastLogger.log(TAG, "reloadLeBoPlugin() kill lebo process and reload from cast")
                        Process.killProcess(pid)
                        mainHandler.postDelayed(startLeBoProcessRunnable, 200)
                    }, 200)
                }
            }
        }
    }

    fun hasLeBoProcess(): Boolean {
        return findLeBoProcessId(CastHostUtils.getApplicationContext()) != 0
    }

    private fun findLeBoProcessId(context: Context): Int {
        // Returns the pid of the first process with this name. It returns 0 when none is found,
        // when no ActivityManager is available, or when the lookup throws.
        val name = context.packageName + ":hpplay"
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        try {
            activityManager?.runningAppProcesses
                ?.filter { it.processName == name }
                ?.let { processes ->
                    if (processes.isNotEmpty()) {
                        return processes[0].pid
                    }
                }
        } catch (e: Exception) {
        }
        return 0
    }

    private fun isReloadEnabled(): Boolean {
        try {
            val configString = CastFeatureFlags.getCastConfig()
            if (cachedConfig == null && !TextUtils.isEmpty(configString)) {
                cachedConfig = JSONObject(configString)
            }
            // Reload is on only when reload_lebo_plugin_enable is a positive integer. A missing
            // key, empty config or parse failure gives false, and an empty config leaves the cache
            // null so a later call parses again.
            return cachedConfig?.optInt("reload_lebo_plugin_enable", 0)?.let { it > 0 } ?: false
        } catch (e: Exception) {
            Logger.e(e.toString())
        }
        return false
    }

    fun startLelinkService() {
        if (Mira.isPluginInstalled("com.alvabex.tv.lelink")) {
            try {
                if (!CastFeatureFlags.isLelinkDisabled()) {
                    if (!isLeBoProcessRunning(CastHostUtils.getApplicationContext())) {
                        // The service start runs on a ThreadPlus worker, after the checks made on
                        // the calling thread.
                        ThreadPlus.submitRunnable(Runnable {
                            var intent = Intent()
                            intent.setClassName(CastHostUtils.getApplicationContext(), "com.alvabex.android.common.businesslib.common.app.LelinkCheck")
                            CastHostUtils.getApplicationContext().startService(intent)

                            CastEventReporter.reportStageResult("try to start LelinkCheck service", 0, extra = "start from LeBoHelper#loadLelinkPlugin()")
                        })
                    }
                }
            } catch (e: Throwable) {

            }
        }
    }

    fun isLeBoProcessRunning(context: Context): Boolean {
        val name = context.packageName + ":hpplay"
        // Uses the same name match as findLeBoProcessId but yields only a boolean; any exception
        // during the lookup counts as not running.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        try {
            for (item in activityManager.runningAppProcesses) {
                if (name == item.processName) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    private const val TAG = "LeBoHelper"

    private const val MAX_RELOAD_COUNT = 4
}
