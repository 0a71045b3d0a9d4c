/*
 * Reads Wi-Fi connection info through the application context's WifiManager and exposes the SSID
 * and BSSID of the current network. getWifiInfo returns info only when NetworkUtils.isWifi reports
 * a Wi-Fi connection. A null context, a missing service or any exception gives null, and getSsid
 * and getBssid pass that null on.
 */
package com.alvabex.tv.cast.biz.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bytedance.common.utility.NetworkUtils;

/**
 * WiFi信息的获取\分析类
 */
public final class WifiInfoHelper {

    public final static WifiInfoHelper instance = new WifiInfoHelper();

    private WifiInfoHelper() {
    }

    public final WifiInfo getWifiInfo(Context context) {
        if (context != null) {
            try {
                // "wifi" is the value of Context.WIFI_SERVICE. The application context is used for
                // the lookup instead of the caller's context.
                Object systemService = context.getApplicationContext().getSystemService("wifi");
                WifiManager wifiManager = systemService instanceof WifiManager ? (WifiManager) systemService : null;
                WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
                // The connection info is discarded unless the active network is Wi-Fi.
                if (NetworkUtils.isWifi(context)) {
                    return wifiInfo;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Get current connecting ssid,
     * return null if network is disconnected
     * or under 4g/5g context
     */
    public final String getSsid(Context context) {
        WifiInfo wifiInfo = this.getWifiInfo(context);

        String ssid = null;
        WifiInfo safeWifiInfo = wifiInfo;
        if (wifiInfo != null) {

            // A hidden network's SSID is not reported; the method returns null instead.
            if (safeWifiInfo.getHiddenSSID()) {
                safeWifiInfo = null;
            }
            if (safeWifiInfo != null) {
                ssid = safeWifiInfo.getSSID();
            }
        }
        return ssid;
    }


    public final String getBssid(Context context) {
        WifiInfo wifiInfo = this.getWifiInfo(context);
        if (wifiInfo != null) {
            return wifiInfo.getBSSID();
        }
        return null;
    }
}
