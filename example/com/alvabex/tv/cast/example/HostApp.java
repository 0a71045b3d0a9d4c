package com.alvabex.tv.cast.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alvabex.android.tv.connection.abs.ILongConnectionService;
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils;
import com.alvabex.tv.cast.CastApplication;
import com.alvabex.tv.plugin.common.app.AbsPluginApplication;
import com.alvabex.tv.plugin.common.settings.PluginSettings;
import com.alvabex.tv.plugin.projectcast.CastHostAbility;
import com.alvabex.tv.plugin.projectcast.DeviceName;
import com.alvabex.tv.plugin.projectcast.DeviceNameConfig;
import com.alvabex.tv.plugin.projectcast.HostCastAbility;
import com.alvabex.tv.plugin.tvbase.modules.video.IVideoService;
import com.bytedance.mira.Mira;
import com.jupiter.builddependencies.dependency.ServiceManager;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The host TV app, as far as the cast plug-in sees it: it states its identity, versions, settings and a Wi-Fi
 * network on loopback, then creates the plug-in's CastApplication on its own context and runs onCreate, as the
 * plug-in framework does. Robolectric makes this the application (@Config(application = HostApp.class)).
 */
public class HostApp extends Application {
    public static final String DEVICE_NAME = "Living Room TV";
    /** The host's remote settings for the plug-in (cast_config): link, DLNA and cloud on, SDK log on. */
    public static final String CAST_CONFIG = "{\"bdlink_enable\":1,\"ssdp_enable\":1,\"cloud_enable\":1,"
            + "\"cast_name_config_enable\":1,\"close_cast_sdk_log\":0}";
    public static final HostCastAbility HOST_ABILITY = new HostCastAbility();

    @Override
    public void onCreate() {
        super.onCreate();
        System.setProperty("cast.interface", "lo");
        HostApplicationUtils.setApplication(this);
        HostApplicationUtils.setChannel("local_test");
        HostApplicationUtils.setAid(1688);
        HostApplicationUtils.setAppName("TV");
        HostApplicationUtils.setUpdateVersionCode(34100);
        HostApplicationUtils.setPluginInfo("com.alvabex.tv.plugin:4230100,com.alvabex.tv.cast:4240100");
        DeviceRegisterManager.setDeviceIds("7000000000000000001", "7000000000000000002");
        NetHostProxyUtils.setHost(System.getProperty("example.cloud", "http://127.0.0.1:8080"));
        AbsPluginApplication.install(getBaseContext(), 4230100);
        Mira.setPlugin("com.alvabex.tv.plugin", 4230100, true);
        Mira.setPlugin("com.alvabex.tv.cast", 4240100, true);
        DeviceNameConfig.setDeviceName(new DeviceName(DEVICE_NAME));
        PluginSettings.inst().castConfig.set(CAST_CONFIG);
        // Live casts play on the live player, whose stream is pre-pulled when a link cast sets its url.
        PluginSettings.inst().mCastUseLivePlayer.set(1);
        PluginSettings.inst().mCastUseLivePlayerExp.set(1);
        PluginSettings.inst().mCastLiveEnablePreOnUrl.set(1);
        HOST_ABILITY.setPluginSetting("cast_config", CAST_CONFIG);
        ServiceManager.registerService(CastHostAbility.class, HOST_ABILITY);
        ServiceManager.registerService(ILongConnectionService.class, new ILongConnectionService() {
            @Override public void makeSureConnected() { }
            @Override public boolean isConnected() { return true; }
            @Override public boolean isSupportLongConnection() { return true; }
        });
        ServiceManager.registerService(IVideoService.class, () -> true); // its data loader is up: casts are preloaded
        joinWifi();
        try {
            CastApplication plugin = (CastApplication) Instrumentation.newApplication(CastApplication.class, getBaseContext());
            plugin.onCreate();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wi-Fi connected, with the loopback address as the TV's. */
    private void joinWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        shadowOf(getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
