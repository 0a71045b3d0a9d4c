/*
 * Turns Wi-Fi network broadcasts into debounced onPrepare and onRelease calls on registered
 * LifecycleListeners. init or registerReceiver posts a task to the work handler, and that task
 * registers one receiver instance per process. Each broadcast is then posted to the work handler,
 * where StateChangeTask reads the NetworkInfo extra and schedules a message on a main-looper
 * handler. That handler fans the event out to every listener on the main thread, so a listener
 * added later sees only later events.
 */
package com.bytedance.ott.common.lifecycle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common.utils.workHandler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * network state receiver
 */
class NetWorkStateReceiver : BroadcastReceiver() {
    companion object NetWorkStateRegistry {
        /**
         * Copy-on-write lets the main-thread handler iterate while other threads add listeners.
         */
        internal val listeners = CopyOnWriteArrayList<LifecycleListener>()
        private val handler = NetWorkStateHandler(Looper.getMainLooper())
        private val registered = AtomicBoolean(false)
        class RegisterReceiverTask(private val context: Context) : Runnable {
            override fun run() {
                // The cheap read skips tasks posted after registration, and the compare-and-set
                // then lets only one of any concurrent tasks register.
                if (registered.get()) {
                    return
                }
                try {
                    if (registered.compareAndSet(false, true)) {
                        val intentFilter = IntentFilter()
                        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        // Wi-Fi state broadcasts are received too, but StateChangeTask handles
                        // only the network-state action, so they have no effect.
                        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                        context.registerReceiver(NetWorkStateReceiver(), intentFilter)
                    }
                } catch (e: Exception) {
                    OttLogger.e("NetWorkStateReceiver", e.toString())
                }
            }
        }

        /**
         * add listener that need to observe network state
         * @param listener LifecycleListener
         */
        fun addListener(listener: LifecycleListener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }

        fun init(context: Context?) = registerReceiver(context)

        /**
         * post register receiver runnable into work thread
         */
        fun registerReceiver(context: Context?) {
            // A null context or a null workHandler() drops the request silently, leaving the flag
            // unset so that a later call can still register.
            context?.let { ctx ->
                workHandler()?.run {
                    post(RegisterReceiverTask(ctx))
                }
            }
        }

        class NetWorkStateHandler(looper: Looper) : Handler(looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // Message 1000 means Wi-Fi connected and 1001 means disconnected; only
                    // StateChangeTask sends them.
                    1000 -> {
                        OttLogger.d("NetWorkStateReceiver", "wifi connect")
                        listeners.forEach {
                            it.onPrepare()
                        }
                    }

                    1001 -> {
                        OttLogger.d("NetWorkStateReceiver", "wifi disconnect")
                        listeners.forEach {
                            it.onRelease()
                        }
                    }
                }
            }
        }
    }

    /**
     * receive network state change broadcast
     * @param context Context
     * @param intent Intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // The broadcast is handed to the work handler for parsing, and it is dropped if
        // workHandler() returns null.
        workHandler()?.run {
            post(StateChangeTask(intent))
        }
    }

    class StateChangeTask(private val intent: Intent?) : Runnable {
        override fun run() {
            when (intent?.action) {
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    OttLogger.d("NetWorkStateReceiver", "network state changed")
                    intent?.getParcelableExtra<NetworkInfo>("networkInfo")?.run {
                        if (this.type == ConnectivityManager.TYPE_WIFI) {
                            if (this.state == NetworkInfo.State.DISCONNECTED && !this.isConnected) {
                                // Removing the pending message before re-sending keeps only the
                                // last event of a burst, so two disconnects 200 ms apart fire one
                                // onRelease 500 ms after the second. Connect and disconnect use
                                // separate codes, so a disconnect followed quickly by a connect
                                // delivers both, in order.
                                NetWorkStateRegistry.handler.removeMessages(1001)
                                NetWorkStateRegistry.handler.sendEmptyMessageDelayed(1001, DELAYED)
                            } else if (this.state == NetworkInfo.State.CONNECTED && this.isConnected) {
                                NetWorkStateRegistry.handler.removeMessages(1000)
                                NetWorkStateRegistry.handler.sendEmptyMessageDelayed(1000, DELAYED)
                            }
                        }
                    }
                }
            }
        }

        companion object {
            private const val DELAYED = 500L
        }
    }
}
