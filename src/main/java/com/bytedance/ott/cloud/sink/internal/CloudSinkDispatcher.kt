package com.bytedance.ott.cloud.sink.internal

/**
 * The player the SDK wrapper hands to CloudSinkManager.setPlayerController.
 */
typealias CloudSinkDispatcher = com.bytedance.ott.cloud.sink.control.PlayerControl
