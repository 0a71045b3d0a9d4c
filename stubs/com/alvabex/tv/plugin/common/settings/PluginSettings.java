// Stand-in for the old host's PluginSettings: the plug-in settings of hosts too old for CastHostAbility, each a
// value the example host may set (PluginSettings.inst().castConfig.set(json)); unset numbers are 0, strings "".
package com.alvabex.tv.plugin.common.settings;

public class PluginSettings {
    private static final PluginSettings INSTANCE = new PluginSettings();

    public static PluginSettings inst() { return INSTANCE; }

    public static final class Setting<T> {
        private volatile T value;

        Setting(T value) { this.value = value; }

        public T get() { return value; }

        public void set(T value) { this.value = value; }

        /** On when the value is a number above 0. */
        public boolean enable() { return value instanceof Number && ((Number) value).longValue() > 0; }
    }

    public final Setting<String> castConfig = new Setting<>("");
    public final Setting<Integer> lelinkProcessKeepAliveOpt = new Setting<>(0);
    public final Setting<Integer> mBlockPrePullForLowerDevice = new Setting<>(0);
    public final Setting<Integer> mCastEnableCalibrationAudioPts = new Setting<>(0);
    public final Setting<Integer> mCastEnableCalibrationAudioType = new Setting<>(0);
    public final Setting<Integer> mCastEnableQueryWinsize = new Setting<>(0);
    public final Setting<Integer> mCastLive4K30Black = new Setting<>(0);
    public final Setting<Integer> mCastLive4K30White = new Setting<>(0);
    public final Setting<Integer> mCastLiveAlwaysResize = new Setting<>(0);
    public final Setting<Integer> mCastLiveDowngradeEnterFailed = new Setting<>(0);
    public final Setting<Integer> mCastLiveDowngradeHLS = new Setting<>(0);
    public final Setting<Integer> mCastLiveEnablePreOnSearch = new Setting<>(0);
    public final Setting<Integer> mCastLiveEnablePreOnUrl = new Setting<>(0);
    public final Setting<Long> mCastLiveFirstFrameTime = new Setting<>(0L);
    public final Setting<Integer> mCastLiveFirstFrameToSystemMedia = new Setting<>(0);
    public final Setting<Integer> mCastLiveForce264 = new Setting<>(0);
    public final Setting<Integer> mCastLiveForceHLS = new Setting<>(0);
    public final Setting<String> mCastLivePlayStrategyConfig = new Setting<>("");
    public final Setting<Integer> mCastLiveReplaceSDKParams = new Setting<>(0);
    public final Setting<String> mCastLiveSDKParams = new Setting<>("");
    public final Setting<Integer> mCastUseLivePlayer = new Setting<>(0);
    public final Setting<Integer> mCastUseLivePlayerExp = new Setting<>(0);
    public final Setting<Integer> mChangeProgressOnSecondaryKeyCode = new Setting<>(0);
    public final Setting<Integer> mCodecInitAsync = new Setting<>(0);
    public final Setting<Integer> mCurrentPostionAsync = new Setting<>(0);
    public final Setting<Integer> mDefaultVideoResolutionV2 = new Setting<>(0);
    public final Setting<Integer> mDisableAccStart = new Setting<>(0);
    public final Setting<Integer> mDisableHWSeamless = new Setting<>(0);
    public final Setting<Integer> mDisableLelink = new Setting<>(0);
    public final Setting<Integer> mDisableMediaCodecReuse = new Setting<>(0);
    public final Setting<Integer> mEnableCastPlayingDowngrade = new Setting<>(0);
    public final Setting<Integer> mEnableCastPlayingUpgrade = new Setting<>(0);
    public final Setting<Integer> mEnableCastStartPlayDowngrade = new Setting<>(0);
    public final Setting<Integer> mEnableLazySeek = new Setting<>(0);
    public final Setting<Integer> mEnableNativeRenderType = new Setting<>(0);
    public final Setting<Integer> mEnablePixelAlign = new Setting<>(0);
    public final Setting<Integer> mEnableShadow = new Setting<>(0);
    public final Setting<Integer> mEnableSmoothScroll = new Setting<>(0);
    public final Setting<Integer> mEnableVideoCodecPixelAlign = new Setting<>(0);
    public final Setting<Integer> mEngineAlog = new Setting<>(0);
    public final Setting<Integer> mFinishHomeActivityInCast = new Setting<>(0);
    public final Setting<Integer> mForbiddenDummySurface = new Setting<>(0);
    public final Setting<Integer> mForceProgressOneDip = new Setting<>(0);
    public final Setting<Integer> mKeepFormatThreadAlive = new Setting<>(0);
    public final Setting<String> mLandCastLiveDefaultResolution = new Setting<>("");
    public final Setting<Integer> mLandVideo1080pPlusEnable = new Setting<>(0);
    public final Setting<Integer> mLandVideo4K30Enable = new Setting<>(0);
    public final Setting<Integer> mLandVideoH265Enable = new Setting<>(0);
    public final Setting<Integer> mLandVideoH265EnableReplacePortVideo = new Setting<>(0);
    public final Setting<Integer> mLowDeviceLiveDisableH265 = new Setting<>(0);
    public final Setting<Integer> mLiveAsyncMediaCodec = new Setting<>(0);
    public final Setting<Integer> mLiveMessageInterval = new Setting<>(0);
    public final Setting<Integer> mLivePlayerSoftDecode = new Setting<>(0);
    public final Setting<Integer> mLiveReportThreadOpt = new Setting<>(0);
    public final Setting<Integer> mMediaCodecStopTimeout = new Setting<>(0);
    public final Setting<Integer> mNetLevelMaxSampleCount = new Setting<>(0);
    public final Setting<Integer> mNotifyBufferingDirectly = new Setting<>(0);
    public final Setting<Integer> mPlayerEnableQueryWindow = new Setting<>(0);
    public final Setting<Integer> mPlayerUsingLimitCacheSize = new Setting<>(0);
    public final Setting<String> mPortCastLiveQuality = new Setting<>("");
    public final Setting<Integer> mSendEngineMSGTimeout = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashAudioRangeSize = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashAudioRangeTime = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashEnableOpenTimeout = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashHiJack = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashHiJackBackupDNSType = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashHiJackMainDNSType = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashRangeMode = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashReadMode = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashSkipStreamInfo = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashVideoRangeSize = new Setting<>(0);
    public final Setting<Integer> mShortVideoDashVideoRangeTime = new Setting<>(0);
    public final Setting<Integer> mShortVideoDataLoaderEnable = new Setting<>(0);
    public final Setting<Integer> mShortVideoEnableAsyncPlayer = new Setting<>(0);
    public final Setting<Integer> mShortVideoMp4RangeMode = new Setting<>(0);
    public final Setting<Integer> mShortVideoMp4RangeSize = new Setting<>(0);
    public final Setting<Integer> mShortVideoMp4ReadMode = new Setting<>(0);
    public final Setting<Integer> mShortVideoMp4SkipStreamInfo = new Setting<>(0);
    public final Setting<Integer> mShortVideoNetLevelSampleInterval = new Setting<>(0);
    public final Setting<Integer> mShortVideoSeekDisable = new Setting<>(0);
    public final Setting<Integer> mSurfaceHolderByKernel = new Setting<>(0);
    public final Setting<Integer> mSurfaceReuse = new Setting<>(0);
    public final Setting<Integer> mSurfaceReuseMaxSizeOpt = new Setting<>(0);
    public final Setting<String> mVideoAePReDelay = new Setting<>("");
    public final Setting<String> mVideoAePRegain = new Setting<>("");
    public final Setting<String> mVideoAeRatio = new Setting<>("");
    public final Setting<String> mVideoAeThershold = new Setting<>("");
    public final Setting<Integer> mVideoBashEnable = new Setting<>(0);
    public final Setting<Integer> mVideoDashEnable = new Setting<>(0);
    public final Setting<Integer> mVideoDataLoaderCDNType = new Setting<>(0);
    public final Setting<Integer> mVideoDataLoaderDisable4OSPlayer = new Setting<>(0);
    public final Setting<Integer> mVideoEnableVolumeBalance = new Setting<>(0);
    public final Setting<Integer> mVideoEngineLogEnable = new Setting<>(0);
    public final Setting<Integer> mVideoEngineReuse = new Setting<>(0);
    public final Setting<Integer> mVideoPlayerThreadPool = new Setting<>(0);
    public final Setting<Integer> mWaitFetchInfoResult = new Setting<>(0);
}
