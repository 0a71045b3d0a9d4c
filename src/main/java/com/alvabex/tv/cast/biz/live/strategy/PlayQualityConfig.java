/*
 * Holds the thresholds for lowering quality at the start of play, and for lowering or raising it
 * during playback. Gson fills the fields from the snake_case keys named in the @SerializedName
 * annotations. Each field has an initializer, and Gson builds the object through the implicit
 * no-arg constructor, so a key missing from the JSON keeps its default. The class exposes only
 * getters, so nothing in it changes a value after deserialization.
 */
package com.alvabex.tv.cast.biz.live.strategy;

import com.google.gson.annotations.SerializedName;

public final class PlayQualityConfig {
    /**
     * Start-play group: a long threshold, a float manual-adjust threshold and a long compensate
     * threshold.
     */
    @SerializedName("start_play_downgrade_threshold")
    private long startPlayDowngradeThreshold = 1000;
    @SerializedName("start_play_downgrade_manual_adjust_threshold")
    private float startPlayDowngradeManualAdjustThreshold = 30.0f;
    @SerializedName("start_play_downgrade_compensate_threshold")
    private long startPlayDowngradeCompensateThreshold = 10000;

    /**
     * Playing-downgrade group: a stall period, a stall count (default 2), a single-stall duration
     * and a float manual-adjust threshold.
     */
    @SerializedName("playing_downgrade_stall_period_threshold")
    private int playingDowngradeStallPeriodThreshold = 60000;
    @SerializedName("playing_downgrade_stall_number_threshold")
    private int playingDowngradeStallNumberThreshold = 2;
    @SerializedName("playing_downgrade_single_stall_duration")
    private int playingDowngradeSingleStallDuration = 1000;
    @SerializedName("playing_downgrade_manual_adjust_threshold")
    private float playingDowngradeManualAdjustThreshold = 30.0f;
    /**
     * Playing-upgrade group: a float manual-adjust threshold, a long stall period and an int total
     * stall duration.
     */
    @SerializedName("playing_upgrade_manual_adjust_threshold")
    private float playingUpgradeManualAdjustThreshold = 30.0f;
    @SerializedName("playing_upgrade_stall_period_threshold")
    private long playingUpgradeStallPeriodThreshold = 300000;
    @SerializedName("playing_upgrade_stall_total_duration_threshold")
    private int playingUpgradeStallTotalDurationThreshold = 1000;

    public final long getStartPlayDowngradeThreshold() {
        return startPlayDowngradeThreshold;
    }

    public final float getStartPlayDowngradeManualAdjustThreshold() {
        return startPlayDowngradeManualAdjustThreshold;
    }

    public final long getStartPlayDowngradeCompensateThreshold() {
        return startPlayDowngradeCompensateThreshold;
    }

    public final int getPlayingDowngradeStallPeriodThreshold() {
        return playingDowngradeStallPeriodThreshold;
    }

    public final int getPlayingDowngradeStallNumberThreshold() {
        return playingDowngradeStallNumberThreshold;
    }

    public final int getPlayingDowngradeSingleStallDuration() {
        return playingDowngradeSingleStallDuration;
    }

    public final float getPlayingDowngradeManualAdjustThreshold() {
        return playingDowngradeManualAdjustThreshold;
    }

    public final float getPlayingUpgradeManualAdjustThreshold() {
        return playingUpgradeManualAdjustThreshold;
    }

    public final long getPlayingUpgradeStallPeriodThreshold() {
        return playingUpgradeStallPeriodThreshold;
    }

    public final int getPlayingUpgradeStallTotalDurationThreshold() {
        return playingUpgradeStallTotalDurationThreshold;
    }
}
