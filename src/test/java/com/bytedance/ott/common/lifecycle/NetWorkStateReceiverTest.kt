/*
 * Sends Wi-Fi and mobile network-state broadcasts under Robolectric and checks that a registered
 * LifecycleListener hears onPrepare when Wi-Fi connects and onRelease when it disconnects, each
 * only after a 500 ms quiet period. After each broadcast the helper idles the main looper and then
 * drains the shared work thread, so any work the receiver passes on has run before the test moves
 * the clock. Repeated connects within the quiet period collapse into one event.
 */
package com.bytedance.ott.common.lifecycle

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import com.bytedance.ott.common.utils.workHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetWorkStateReceiverTest {
    private val context = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    /** Waits until the "ott_cast" work thread has run what was posted to it. */
    private fun drainWorkThread() {
        val latch = CountDownLatch(1)
        // The handler runs posts in order, so once this countdown runs, everything posted before
        // it has run too; the five-second wait bounds a stuck thread.
        workHandler()!!.post { latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
    }

    private fun broadcast(type: Int, state: NetworkInfo.State) {
        // The detailed state follows the coarse one so the NetworkInfo is consistent: CONNECTED
        // maps to CONNECTED, any other state to DISCONNECTED.
        val detailed = if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED
        else NetworkInfo.DetailedState.DISCONNECTED
        val info = ShadowNetworkInfo.newInstance(detailed, type, 0, true, state)
        // The literal key is the platform's EXTRA_NETWORK_INFO name for this action.
        context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo", info))
        shadowOf(Looper.getMainLooper()).idle()
        drainWorkThread()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun tellsListenersWhenWifiComesAndGoesAfterTheDebounce() {
        NetWorkStateReceiver.addListener(object : LifecycleListener {
            override fun onPrepare() { events += "up" }
            override fun onRelease() { events += "down" }
        })
        NetWorkStateReceiver.init(context)
        drainWorkThread()

        broadcast(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)
        idle(300)
        // A second broadcast within 500 ms restarts the wait, so only one onPrepare follows.
        broadcast(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)
        idle(300)
        assertEquals(emptyList<String>(), events)
        // Timeline: broadcasts at 0 and 300 ms, then 300 ms more is 600 ms in all but only 300
        // since the restart, so nothing yet; these 200 ms reach 500 after the second broadcast and
        // onPrepare fires.
        idle(200)
        assertEquals(listOf("up"), events)

        // Mobile data is not Wi-Fi.
        broadcast(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED)
        // Idling the full 500 ms gives any event from the mobile broadcast time to fire, so its
        // absence counts.
        idle(500)
        assertEquals(listOf("up"), events)

        broadcast(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)
        idle(500)
        assertEquals(listOf("up", "down"), events)
    }
}
