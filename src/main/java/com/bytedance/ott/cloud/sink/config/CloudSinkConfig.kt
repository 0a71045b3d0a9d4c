package com.bytedance.ott.cloud.sink.config

import android.content.Context
import com.bytedance.ott.cloud.sink.model.SinkConfig

/**
 * The name the SDK wrappers build the cloud sink's config by; what it builds is a cloud SinkConfig.
 */
class CloudSinkConfig {
    class Builder(appContext: Context) : SinkConfig.Builder(appContext)
}
