package com.bytedance.ott.cloud.sink.control

import com.bytedance.ott.cloud.common.api.CloudBeanProvider
import com.bytedance.ott.cloud.sink.model.SinkConfig

/** The Java CloudSinkController interface, as the Kotlin controller of the same name implements it. */
typealias ICloudSinkController = CloudSinkController

/** What SinkContext and RemoteApi read the sink's config through. */
typealias SinkInnerPrivate = CloudBeanProvider<SinkConfig>
