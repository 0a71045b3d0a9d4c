/*
 * Reads network state from Android system services and converts IPv4 addresses between dotted
 * strings and ints. The state covers connection type, Wi-Fi connection info and SSID, and the DHCP
 * netmask, and the int form lets two hosts be tested for a shared subnet. The Wi-Fi and
 * connectivity managers used by getWifiInfo are cached in fields after the first lookup, while the
 * other methods fetch services on each call. Failures from system services are caught and turned
 * into null, false, 0 or fallback values instead of propagating.
 */
package com.bytedance.ott.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import com.bytedance.ott.common.log.OttLogger
import com.alvabex.android.tv.hook.PrivacyApiHookHelper

object NetUtils {
    private const val TAG = "NetUtils"
    private const val TYPE_NONE = -1
    private const val TYPE_UNKNOWN = -2
    private var wifiManager: WifiManager? = null
    private var connectivityManager: ConnectivityManager? = null

    fun isWifi(context: Context?): Boolean {
        // A null context counts as Wi-Fi; type 1 is ConnectivityManager.TYPE_WIFI, and getNetType
        // returns -1 or -2 when no type can be read.
        return context == null || this.getNetType(context) == 1
    }

    /**
     * True only when an active network exists and reports itself available; a null context or a
     * missing service gives false.
     */
    fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager = context.getSystemService("connectivity") as? ConnectivityManager
            if (mConnectivityManager != null) {
                val mNetworkInfo = mConnectivityManager.activeNetworkInfo
                if (mNetworkInfo != null) {
                    return mNetworkInfo.isAvailable
                }
            }
        }

        return false
    }

    // DHCP info is only read once the privacy check has passed
    private fun getDhcpInfo(wifiManager: WifiManager): DhcpInfo? {
        var isPrivacyOk = false
        // A false check reports an exception and returns null, but if the check itself throws an
        // Error the DHCP info is read anyway.
        try {
            isPrivacyOk = PrivacyApiHookHelper.isPrivacyOk()
            isPrivacyOk.apply {
                if (!this) {
                    PrivacyApiHookHelper.uploadException()
                    return null
                }
            }
        } catch (e: Error) {
            return wifiManager.dhcpInfo
        }
        return wifiManager.dhcpInfo
    }

    /**
     * Returns the active network's type, TYPE_NONE when there is no available active network, and
     * TYPE_UNKNOWN if any throwable escapes the lookup.
     */
    private fun getNetType(context: Context): Int {
        var dType : Int = TYPE_UNKNOWN
        try {
            val connManager = context.getSystemService("connectivity") as? ConnectivityManager
            val networkInfo = connManager?.activeNetworkInfo
            OttLogger.logger.i(TAG, "current net type is ${networkInfo?.type}")
            if (networkInfo != null && networkInfo.isAvailable) {
                return networkInfo.type
            } else {
                return TYPE_NONE
            }
        } catch (th: Throwable) {
            return dType
        }
    }

    fun isInSameLan(
        deviceIp: String?,
        deviceNetMask: String?,
        hostIp: String?,
        hostNetMask: String?
    ): Boolean {
        if (TextUtils.isEmpty(deviceIp) || TextUtils.isEmpty(deviceNetMask) || TextUtils.isEmpty(
                hostIp
            ) || TextUtils.isEmpty(
                hostNetMask
            )
        ) {
            return false
        }
        val deviceIpInt = stringIp2IntIp(deviceIp!!)
        val deviceNetMaskInt = stringIp2IntIp(deviceNetMask!!)
        val hostIpInt = stringIp2IntIp(hostIp!!)
        val hostNetMaskInt = stringIp2IntIp(hostNetMask!!)
        return deviceIpInt != 0 && deviceNetMaskInt != 0 && hostIpInt != 0 && hostNetMaskInt != 0 &&
                (deviceIpInt and deviceNetMaskInt) == (hostIpInt and hostNetMaskInt)
    }

    fun getNetMask(context: Context?): String? {
        var ipInt = 0
        if (context != null) {
            try {
                val wifiManager =
                    context.applicationContext.getSystemService("wifi") as? WifiManager
                if (wifiManager != null) {
                    val dhcp = this.getDhcpInfo(wifiManager)
                    ipInt = dhcp?.netmask ?: 0
                }
            } catch (e: Throwable) {
            }

            return this.intIP2StringIP(ipInt)
        } else {
            return null
        }
    }

    /**
     * Returns connection info only when the Wi-Fi network is CONNECTED and the SSID is non-null.
     * Managers are cached from the first application context, so later calls reuse them whatever
     * context is passed.
     */
    fun getWifiInfo(context: Context?): WifiInfo? {
        if (context == null) {
            return null
        } else {
            val applicationContext = context.applicationContext ?: return null
            try {
                if (this.wifiManager == null) {
                    this.wifiManager =
                        applicationContext.getSystemService("wifi") as? WifiManager
                }

                val wifiManager = this.wifiManager
                if (wifiManager != null) {
                    val connectionInfo = wifiManager.connectionInfo
                    if (connectionInfo != null) {
                        if (this.connectivityManager == null) {
                            this.connectivityManager =
                                applicationContext.getSystemService("connectivity") as? ConnectivityManager
                        }

                        if (connectivityManager != null) {
                            // Network type 1 is TYPE_WIFI, so this checks the Wi-Fi network
                            // specifically rather than whichever network is active.
                            val networkInfo = connectivityManager!!.getNetworkInfo(1)
                            return if (networkInfo?.state == NetworkInfo.State.CONNECTED && connectionInfo.ssid != null) {
                                connectionInfo
                            } else {
                                null
                            }
                        }
                    }
                }
            } catch (throwable: Throwable) {
                OttLogger.logger.i(TAG, throwable.toString())
            }
            return null
        }
    }

    fun getWifiName(context: Context?): String {
        val wifiInfo = this.getWifiInfo(context)
        // Falls back to a fixed placeholder label when there is no connected Wi-Fi or the SSID is
        // hidden.
        return if (wifiInfo != null && !wifiInfo.hiddenSSID) wifiInfo.ssid else "未知"
    }

    /**
     * Treats the lowest byte as the first octet, the order Android's DhcpInfo uses; e.g.
     * 0x0100A8C0 gives 192.168.0.1.
     */
    fun intIP2StringIP(ipInt: Int): String {
        return (ipInt and 255).toString() + "." + (ipInt shr 8 and 255) + "." + (ipInt shr 16 and 255) + "." + (ipInt shr 24 and 255)
    }

    fun stringIp2IntIp(ip: String): Int {
        if (TextUtils.isEmpty(ip)) {
            return 0
        }
        var ipInt = 0
        try {
            val ips = ip.split(".").toTypedArray()
            if (ips.size != 4) {
                return 0
            }
            ipInt += Integer.parseInt(ips[0]) shl 24
            ipInt += Integer.parseInt(ips[1]) shl 16
            ipInt += Integer.parseInt(ips[2]) shl 8
            ipInt += Integer.parseInt(ips[3])
        } catch (e: Exception) {
            OttLogger.logger.e("stringIp2IntIp", "exception ip: $ip")
        }
        return ipInt
    }
}
