/*
 * Builds and tunes TTVideoEngine instances for cast playback, serving as the engine factory for
 * the video playback framework. getInstance lazily creates one shared factory; on that first
 * creation it routes engine console logs to ALog when the feature flag or debug mode is on.
 * newVideoEngine picks the OS player or the in-app player, and soft or hard decoding, from player
 * settings, which the play entity's bundle can override. It then applies feature-flag and
 * sink-setting options and keeps a weak reference to the engine. onPrePlay repeats the same
 * player-type decision for an entity and sets per-play options.
 */
package com.alvabex.tv.cast.biz.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ott.common.utils.MD5;
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat;
import com.alvabex.hostcommon.proxy.utils.ALog;
import com.alvabex.hostcommon.proxy.utils.DebugUtils;
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils;
import com.alvabex.storage.file.EnvironmentUtils;
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy;
import com.alvabex.tv.cast.settings.CastSinkSettings;
import com.jupiter.builddependencies.util.ImportantLog;
import com.ss.android.common.applog.AppLog;
import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.android.videoshop.api.VideoShop;
import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.log.VideoLogger;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.log.IVideoEventLogger;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;
import com.ss.ttvideoengine.utils.TTVideoEngineLogListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * wrap TTVideoEngine instance initialisation
 */
public class CastVideoEngineFactory implements IVideoEngineFactory {

    /**
     * Created lazily by getInstance and then reused, so every caller, including
     * VideoEngineProvider's fallbacks, shares one factory and one lastEngineRef.
     */
    private static CastVideoEngineFactory instance;
    /**
     * Computed once when the class loads, from the host application's SD card cache path, and
     * passed to setDefaultFileCacheDir on every engine this factory creates.
     */
    public static final String engineCacheDir = EnvironmentUtils.getSDCardCachePath(CastHostUtils.instance.getHostApplication()) + "mediattmp";
    /**
     * Replaced on every newVideoEngine call and read by VideoEngineProvider.getCurrentEngine. Weak so
     * the factory never keeps an engine alive.
     */
    public WeakReference<TTVideoEngine> lastEngineRef = null;

    private CastVideoEngineFactory() {
    }

    public static CastVideoEngineFactory getInstance() {
        // The log listener is installed only here, so it is set up at most once per factory and
        // only if logging or debug mode is on at that moment.
        if (instance == null) {
            instance = new CastVideoEngineFactory();
            if (CastFeatureFlags.instance.isVideoEngineLogEnabled() || DebugUtils.isDebugMode()) {
                TTVideoEngineLog.setListener(new TTVideoEngineLogListener() {
                    @Override
                    public void consoleLog(String s) {
                        ALog.d("TTVideoEngineALog", s);
                    }
                });
            }
        }
        return instance;
    }

    @Override
    public TTVideoEngine newVideoEngine(Context context, int type, PlayEntity originPlayEntity, VideoContext videoContext) {
        Bundle bundle;
        //use os player?
        boolean playerOS = PlayerSettingsProxy.instance.landVideoOSPlayer();
        // The bundle's "player_type" overrides the setting. A value of 2 forces the OS player, 0
        // forces the in-app player, and any other value, including the -1 default for a missing
        // key, keeps the setting. onPrePlay repeats this rule, so change both together.
        if ((bundle = originPlayEntity.getBundle()) != null) {
            int player_type = bundle.getInt("player_type", -1);
            if (player_type == 2)
                playerOS = true;
            else if (player_type == 0) {
                playerOS = false;
            }
        }
        boolean playerSoft = PlayerSettingsProxy.instance.landVideoSoftDecode();

        Map<String, Object> map = new HashMap<>();
        map.put("enable_looper", CastFeatureFlags.instance.isShortVideoAsyncPlayerEnabled());
        // The OS player always gets enable_looper false, whatever the async-player flag says.
        if (playerOS) {
            map.put("enable_looper", false);
        }

        TTVideoEngine engine;
        int engineType;
        // Type 2 is chosen only for the OS player with hard decoding. For example, OS player with
        // soft decode gives 0, and in-app player with hard decode also gives 0.
        engineType = playerOS && !playerSoft ? 2 : 0;
        engine = new TTVideoEngine(VideoShop.getAppContext(), engineType, map);
        //1: hardware decode, 0: soft decode
        engine.setIntOption(7, playerSoft ? 0 : 1);
        // Async codec init is configured only on the in-app, hard-decode path. Its second argument
        // is 1 when H.265 is open in player settings and 0 otherwise.
        if (!playerSoft && !playerOS) {
            engine.setAsyncInit(CastFeatureFlags.instance.isCodecInitAsync(),
                    PlayerSettingsProxy.isLandVideoOpenH265() ? 1 : 0);
        }

        // Any failure while attaching the cast custom info is swallowed, so missing or odd bundle
        // data never stops engine creation. Absent keys fall back to 0 or "".
        try {
            if (originPlayEntity != null && originPlayEntity.getBundle() != null) {
                Map<String, Object> customInfoMap = new HashMap<>();
                customInfoMap.put("is_cast_live", originPlayEntity.getBundle().getInt("is_cast_live", 0));
                customInfoMap.put("cast_source_app_id", originPlayEntity.getBundle().getInt("source_app_id", 0));
                customInfoMap.put("cast_scene_id", originPlayEntity.getBundle().getInt("scene_id", 0));
                customInfoMap.put("cast_protocal", originPlayEntity.getBundle().getString("cast_protocal", ""));
                engine.setCustomInfo(IVideoEventLogger.VideoEventCustomInfo.VIDEOEVENT_CUSTOM_INFO_CAST_OBJECT, customInfoMap);
            }
        } catch (Throwable t) {
            // ignore
        }

        if (CastFeatureFlags.instance.isSurfaceReuse()) {
            engine.setIntOption(977, 1);
            // Reuse dimensions depend on the default resolution. At 480 the width is 1280 and the
            // height is 854 with the max-size option or 720 without it. At any other value the
            // width is 1920 and the height is 1280 or 1080.
            int width = CastFeatureFlags.instance.getDefaultVideoResolution() == 480 ?
                    1280 : 1920;
            int height = CastFeatureFlags.instance.isSurfaceReuseMaxSizeOpt() ?
                    (CastFeatureFlags.instance.getDefaultVideoResolution() == 480 ? 854 : 1280)
                    : (CastFeatureFlags.instance.getDefaultVideoResolution() == 480 ?
                    720 : 1080);
            engine.setIntOption(978, width);
            engine.setIntOption(979, height);
        }
        engine.setIntOption(953, CastFeatureFlags.instance.getPlayerEnableQueryWindow());
        engine.setIntOption(322, CastFeatureFlags.instance.getNotifyBufferingDirectly());
        engine.setIntOption(498, CastFeatureFlags.instance.getEnableLazySeek());
        engine.setIntOption(509, CastFeatureFlags.instance.getKeepFormatThreadAlive());

        ImportantLog.d("XIGUA_TV", "device_id:" + AppLog.getServerDeviceId() + " model:" + Build.MODEL);
        AppLogCompat.onEventV3("tv_player_config",
                "player_type", playerOS ? "os" : "dev",
                "decode_type", playerSoft ? "soft" : "hard",
                "plugin", HostApplicationUtils.getPluginInfo());

        engine.setIntOption(18, 1);

        // Writes 0 when the OS player is in use and the flag disabling the data loader for the OS
        // player is set. Otherwise it writes the cast data-loader setting as 1 or 0. onPrePlay
        // derives the same value before calling setDirectUrlUseDataLoader, so the two must stay in
        // step.
        engine.setIntOption(160, ((playerOS &&
                CastFeatureFlags.instance.isVideoDataLoaderDisableOsPlayer()) ?
                false :
                CastSinkSettings.INSTANCE.getEnableCastDataLoader()) ? 1 : 0);


        if (CastFeatureFlags.instance.isNativeRenderTypeEnabled()) {
            engine.setIntOption(5, 5);

        }
        engine.setIntOption(12, CastSinkSettings.INSTANCE.getPlayerNetworkTimeout());
        engine.setIntOption(11, CastSinkSettings.INSTANCE.getPlayerBufferingTimeout());
        engine.setIntOption(198, CastFeatureFlags.instance.getShortVideoSeekDisable());

        engine.setIntOption(21, CastFeatureFlags.instance.getShortVideoDataLoaderEnable());

        engine.setDefaultFileCacheDir(engineCacheDir);
        // Option 110 is set only for the OS player, using the bundle-adjusted playerOS.
        if (playerOS) {
            engine.setIntOption(110, 1);
        }

        //设置是否将播放内核日志回调至上层
        engine.setIntOption(472, CastFeatureFlags.instance.getEngineAlog());
        engine.setIntOption(329, CastFeatureFlags.instance.getVideoVolumeBalanceEnable());
        engine.setFloatOption(325, CastFeatureFlags.instance.getVideoAePreGain());
        //设置音量callBack音量均衡阈值 默认值-18
        engine.setFloatOption(326, parseFloatOption(CastFeatureFlags.instance.getVideoAeThreshold(), -18f));
        //设置音量callBack音量均衡比例 默认值8
        engine.setFloatOption(327, parseFloatOption(CastFeatureFlags.instance.getVideoAeRatio(), 8f));
        //设置音量callBack音量均衡参数 默认值0.007
        engine.setFloatOption(328, parseFloatOption(CastFeatureFlags.instance.getVideoAePreDelay(), 0.007f));
        engine.setIntOption(485, CastFeatureFlags.instance.getDisableHwSeamless());
        engine.setIntOption(339, CastFeatureFlags.instance.getEnablePixelAlign());
        engine.setIntOption(488, CastFeatureFlags.instance.getDisableMediaCodecReuse());
        engine.setIntOption(411, CastFeatureFlags.instance.getVideoPlayerThreadPool());
        engine.setIntOption(161, CastFeatureFlags.instance.getPlayerUsingLimitCacheSize());

        // Unlike most checks here, this one reads the raw player settings, not the bundle-adjusted
        // playerOS, and it also requires API 18 or later.
        if (!PlayerSettingsProxy.instance.landVideoOSPlayer() && !PlayerSettingsProxy.instance.landVideoSoftDecode() && Build.VERSION.SDK_INT >= 18)
            engine.setIntOption(520, 1);

        engine.setIntOption(950, CastFeatureFlags.instance.getEngineMsgTimeout());
        engine.setIntOption(951, CastFeatureFlags.instance.getSurfaceHolderByKernel());

        engine.setIntOption(20, CastFeatureFlags.instance.getDisableAccStart());

        engine.setIntOption(604, CastFeatureFlags.instance.getShortVideoNetLevelSampleInterval());
        engine.setIntOption(605, CastFeatureFlags.instance.getNetLevelMaxSampleCount());

        engine.setIntOption(952, CastFeatureFlags.instance.getMediaCodecStopTimeout());
        engine.setIntOption(558, CastFeatureFlags.instance.getWaitFetchInfoResult());

        VideoLogger.d("ShortVideoEngineFactory", "mDisableHWSeamless=" + CastFeatureFlags.instance.getDisableHwSeamless() + ",mEnableVideoCodecPixelAlign=" + CastFeatureFlags.instance.getEnablePixelAlign());
        VideoLogger.d("ShortVideoEngineFactory", "useOSPlayer=" + playerOS + ", useSoftDecode" + playerSoft + ",enable_h265=" + CastFeatureFlags.instance.isLandVideoH265Enabled() + ", enable_4k_30fps=" + CastFeatureFlags.isLandVideo4K30Enabled());

        engine.setIntOption(4, 1);

        // Replaced on every call, so VideoEngineProvider's fallback only ever sees the most
        // recently created engine, and only while something else keeps that engine alive.
        lastEngineRef = new WeakReference<>(engine);

        // The match is a plain substring test anywhere in the URL, so "mp4" in a path or query
        // string also counts. It applies only to the in-app player.
        if (originPlayEntity.getVideoUrl().contains("mp4") && !playerOS)
            engine.setIntOption(204, CastSinkSettings.INSTANCE.getEnableSkipFindStreamInfo());

        return engine;
    }

    /**
     * Returns the parsed float, or the default when the value is null or empty or fails to parse.
     * For example, "-20" gives -20, while "abc" with default -18 gives -18.
     */
    private float parseFloatOption(String value, float defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                defaultValue = Float.parseFloat(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    @Override
    public void onRelease() {

    }

    /**
     * True only when the mp4 option is on in player settings and the entity's video model reports
     * an mp4 source. A null entity or a null model gives false.
     */
    private boolean isMp4Entity(PlayEntity playEntity) {
        VideoModel videoModel;
        if ((videoModel = (playEntity != null) ? playEntity.getVideoModel() : null) == null)
            return false;

        return PlayerSettingsProxy.instance.isShortVideoMp4BashOpened() && videoModel.isMp4Source();
    }

    private boolean isFrontPatchAd(PlayEntity playEntity) {
        if (playEntity == null)
            return false;

        // A front patch ad is recognised only by the exact tag "front_patch_ad". A null entity or
        // any other tag counts as normal content.
        if ("front_patch_ad".equals(playEntity.getTag()))
            return true;

        return false;
    }

    private boolean isSpecialPlaybackEnabled() {
        return false;
    }

    @Override
    public void onPrePlay(TTVideoEngine videoEngine, PlayEntity playEntity, int type, VideoContext videoContext) {
        if (PlayerSettingsProxy.isLandVideoOpenH265() && !PlayerSettingsProxy.instance.landVideoSoftDecode()) {
            videoEngine.setIntOption(6, 1);
        }

        boolean playerOS = PlayerSettingsProxy.instance.landVideoOSPlayer();
        Bundle bundle;
        if ((bundle = playEntity.getBundle()) != null) {
            int player_type = bundle.getInt("player_type", -1);
            if (player_type == 2)
                playerOS = true;
            else if (player_type == 0) {
                playerOS = false;
            }
        }

        // Async playback-time reporting is turned on only for the in-app player. In every other
        // case the video context is explicitly switched back to synchronous reporting.
        if (CastFeatureFlags.instance.isCurrentPositionAsync() && !playerOS) {
            videoContext.setUseCurrentPlaybackTimeAsync(true);
            videoEngine.setIntOption(602, 500);
        } else {
            videoContext.setUseCurrentPlaybackTimeAsync(false);
        }

        boolean disableOsPlayerDataLoader = playerOS && CastFeatureFlags.instance.isVideoDataLoaderDisableOsPlayer();
        // Ends true only when the cast data loader setting is on and the entity is not an
        // OS-player case with the disable flag set. That matches the option-160 value from
        // newVideoEngine.
        disableOsPlayerDataLoader = disableOsPlayerDataLoader ? false : CastSinkSettings.INSTANCE.getEnableCastDataLoader();
        //开启边下边播
        if (disableOsPlayerDataLoader) {
            // The MD5 hex of the URL is the data-loader key, so the same URL always maps to the
            // same key.
            videoEngine.setDirectUrlUseDataLoader(playEntity.getVideoUrl(), MD5.md5Hex(playEntity.getVideoUrl()));
        }

        // Front patch ads get fixed values for options 301 and 302. Other content takes the CDN
        // type from the flag and sets option 416 to 1 only when that type is above 0.
        if (isFrontPatchAd(playEntity)) {
            videoEngine.setIntOption(301, 0);
            videoEngine.setIntOption(302, 1);
        } else {
            videoEngine.setIntOption(301, CastFeatureFlags.instance.getVideoDataLoaderCdnType());
            videoEngine.setIntOption(416, CastFeatureFlags.instance.getVideoDataLoaderCdnType() > 0 ? 1 : 0);
        }

        if (isSpecialPlaybackEnabled() && !playerOS) {
            videoEngine.setIntOption(17, CastFeatureFlags.instance.getVideoDashEnable());
            videoEngine.setIntOption(33, CastFeatureFlags.instance.getVideoBashEnable());

            if (CastFeatureFlags.instance.getVideoDashEnable() > 0) {
                videoEngine.setIntOption(204, CastFeatureFlags.instance.getShortVideoDashSkipStreamInfo());
                videoEngine.setIntOption(313, CastFeatureFlags.instance.getShortVideoDashHijack());
                videoEngine.setIntOption(424, CastFeatureFlags.instance.getShortVideoDashHijackMainDnsType());
                videoEngine.setIntOption(425, CastFeatureFlags.instance.getShortVideoDashHijackBackupDnsType());
                videoEngine.setIntOption(473, CastFeatureFlags.instance.getShortVideoDashRangeMode());
                videoEngine.setIntOption(422, CastFeatureFlags.instance.getShortVideoDashVideoRangeSize());
                videoEngine.setIntOption(423, CastFeatureFlags.instance.getShortVideoDashAudioRangeSize());
                videoEngine.setIntOption(474, CastFeatureFlags.instance.getShortVideoDashVideoRangeTime());
                videoEngine.setIntOption(475, CastFeatureFlags.instance.getShortVideoDashAudioRangeTime());
                videoEngine.setIntOption(483, CastFeatureFlags.instance.getShortVideoDashReadMode());
                videoEngine.setIntOption(496, CastFeatureFlags.instance.getShortVideoDashEnableOpenTimeout());
            }
        }

        // The mp4 branch writes option 204 as well, so the value it sets replaces any value
        // newVideoEngine wrote for option 204 on the same engine.
        if (isMp4Entity(playEntity) && !playerOS) {
            videoEngine.setIntOption(33, 1);
            videoEngine.setIntOption(204, CastFeatureFlags.instance.getShortVideoMp4SkipStreamInfo());
            videoEngine.setIntOption(473, CastFeatureFlags.instance.getShortVideoMp4RangeMode());
            videoEngine.setIntOption(422, CastFeatureFlags.instance.getShortVideoMp4RangeSize());
            videoEngine.setIntOption(483, CastFeatureFlags.instance.getShortVideoMp4ReadMode());
            videoEngine.setIntOption(489, 6);
        }

        int cacheSeconds = CastHostUtils.instance.getPlayerCacheSeconds();
        // A negative host value means the option is left as it is. For example, -1 skips the call,
        // while 0 or more is applied.
        if (cacheSeconds >= 0) {
            videoEngine.setIntOption(0, cacheSeconds);
        }

        int enableVolumeBalance = CastHostUtils.instance.getPlayerEnableVolumeBalance();
        // When the host value is 0 or more, it replaces the feature-flag value that newVideoEngine
        // wrote to option 329. A negative value keeps the flag's value.
        if (enableVolumeBalance >= 0) {
            videoEngine.setIntOption(329, enableVolumeBalance);
        }
    }
}
