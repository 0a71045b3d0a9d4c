// Stand-in for the new host's ICastService (registered by the host in ServiceManager): the host utilities the cast
// plug-in uses when the host plug-in is new enough (PluginVersionChecker).
package com.alvabex.tv.plugin.service.cast;

import android.animation.TimeInterpolator;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.alvabex.tv.plugin.projectcast.DeviceName;
import com.ss.android.videoshop.context.VideoContext;

public interface ICastService {
    Application getApplicationContext();

    boolean handleCastOpenUrl(String url);

    ICastLiveSDKManager getLiveSDKManager();

    void executePendingActions();

    View getMineFeedbackView(Context context);

    TimeInterpolator getCastTimeInterpolator(float x1, float y1, float x2, float y2);

    void setSurfaceKeepScreenOn(boolean keepOn);

    long getLongOfSharedPref(String spName, String key, long defaultValue);

    void putLongOfSharedPref(String spName, String key, long value);

    void loadQrCodeLoader(ImageView view, String url, int width, int height);

    int getPlayerCacheSeconds();

    int getPlayerEnableVolumeBalance();

    boolean isInitTTEngineDataLoader();

    DeviceName getDeviceName();

    /** An ICastTvLayoutManager. */
    Object getTvLayoutManager(Context context, int orientation, boolean reverseLayout);

    ICastPlayerLocalDefaultSettings getPlayerLocalDefaultSettings();

    ICastVideoProgressHelper getVideoProgressHelper(VideoContext videoContext);

    int getLiveLowDeviceInterval();

    int getDefaultLandVideoEnableH265Value();

    int getDefaultEnablePixelAlign();

    int getDefaultDisableHWSeamless();
}
