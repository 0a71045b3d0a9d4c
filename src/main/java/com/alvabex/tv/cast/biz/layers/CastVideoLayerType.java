/*
 * Lists the cast player's video layers, each paired with its layer class. Layers use a constant's
 * ordinal as their z-index, and they also use it as the key to look up another layer through the
 * host. For example, LoadingLayer finds StartingLayer by LAYER_TYPE_VIDEO_STARTING.ordinal().
 */
package com.alvabex.tv.cast.biz.layers;

import com.alvabex.tv.cast.biz.layers.danmaku.DanmakuLayer;
import com.alvabex.tv.cast.biz.layers.engineinfo.EngineInfoLayer;
import com.alvabex.tv.cast.biz.layers.error.PlayErrorLayer;
import com.alvabex.tv.cast.biz.layers.event.KeyEventLayer;
import com.alvabex.tv.cast.biz.layers.live.LiveMenuLayer;
import com.alvabex.tv.cast.biz.layers.loading.LoadingLayer;
import com.alvabex.tv.cast.biz.layers.menu.MenuLayer;
import com.alvabex.tv.cast.biz.layers.pausebutton.PauseButtonLayer;
import com.alvabex.tv.cast.biz.layers.playcontrol.PlayControlLayer;
import com.alvabex.tv.cast.biz.layers.progress.ProgressLayer;
import com.alvabex.tv.cast.biz.layers.starting.StartingLayer;
import com.alvabex.tv.cast.biz.layers.title.TitleLayer;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

/**
 * Declaration order is meaningful. Moving, inserting or removing a constant shifts the ordinals,
 * which changes both the stacking order and the keys that layers use to look each other up.
 */
public enum CastVideoLayerType {

    /**
     * 弹幕层
     */
    LAYER_TYPE_DANMAKU(DanmakuLayer.class),

    /**
     * 按键层
     */
    LAYER_TYPE_EVENT(KeyEventLayer.class),


    /**
     * 引擎层
     */
    LAYER_TYPE_ENGINE_INFO(EngineInfoLayer.class),

    /**
     * 启动层
     */
    LAYER_TYPE_VIDEO_STARTING(StartingLayer.class),

    /**
     * 进度
     */
    LAYER_TYPE_PROGRESS(ProgressLayer.class),

    /**
     * 标题
     */
    LAYER_TYPE_TITLE(TitleLayer.class),

    /**
     * 菜单
     */
    LAYER_TYPE_MENU(MenuLayer.class),

    /**
     * 直播菜单
     */
    LAYER_TYPE_LIVE_MENU(LiveMenuLayer.class),

    /**
     * 播放控制
     */
    LAYER_TYPE_PLAY_CONTROL(PlayControlLayer.class),

    /**
     * 视频标题
     */
    LAYER_VIDEO_TITLE(com.alvabex.tv.cast.biz.layers.title2.TitleLayer.class),

    /**
     * 暂停按钮
     */
    LAYER_TYPE_PAUSE_BUTTON(PauseButtonLayer.class),

    /**
     * Loading
     */
    LAYER_TYPE_LOADING(LoadingLayer.class),

    /**
     * 播放错误提示
     */
    LAYER_TYPE_PLAY_ERROR(PlayErrorLayer.class);

    /**
     * The layer class that implements this type.
     */
    private final Class<? extends BaseVideoLayer> layerClass;

    CastVideoLayerType(Class<? extends BaseVideoLayer> layerClass) {
        this.layerClass = layerClass;
    }

    /**
     * Returns the layer class given to the constructor.
     */
    public final Class<? extends BaseVideoLayer> getLayerClass() {
        return layerClass;
    }
}
