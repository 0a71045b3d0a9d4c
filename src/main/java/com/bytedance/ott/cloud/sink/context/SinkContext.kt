/*
 * Keeps the sink provider passed to init and answers CloudSink queries from its bean's feature
 * flags, controller, context and message listener. init registers the object with CloudContext and
 * must run first. Until then, and whenever the bean or flags are null, each query falls back to
 * false, an empty string or null.
 */
package com.bytedance.ott.cloud.sink.context

import android.content.Context
import android.widget.Toast
import com.bytedance.ott.cloud.common.context.CloudContext
import com.bytedance.ott.cloud.sink.control.CloudSink
import com.bytedance.ott.cloud.sink.control.SinkInnerPrivate
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.TextChannelApi
import com.bytedance.ott.common.utils.runOnUIThread
import com.bytedance.ott.common.utils.safeRun

object SinkContext : CloudSink {

    private var innerSink: SinkInnerPrivate? = null

    fun init(innerPrivate: SinkInnerPrivate) {
        CloudContext.register(this)
        this.innerSink = innerPrivate
    }

    override fun isBoe(): Boolean {
        // Reads the flags' isEnabled, while isPpe reads isSupported; RemoteApi uses both to choose
        // extra request headers.
        return innerSink?.getBean()?.getFeatureFlags()?.isEnabled() ?: false
    }

    override fun isPpe(): Boolean {
        return innerSink?.getBean()?.getFeatureFlags()?.isSupported() ?: false
    }

    override fun getTtEnv(): String {
        return innerSink?.getBean()?.getFeatureFlags()?.getLabel() ?: ""
    }

    override fun getDevice(): TextChannelApi? {
        return innerSink?.getBean()?.controller
    }

    override fun isConnected(): Boolean {
        // Returns the flags' isDebug value, which is also what gates showToast below.
        return innerSink?.getBean()?.getFeatureFlags()?.isDebug() ?: false
    }

    override fun getAppContext(): Context? {
        return innerSink?.getBean()?.getAppContext()
    }

    override fun getListener(): JsonMessageListener? {
        return innerSink?.getBean()?.getMessageListener()
    }

    override fun showToast(content: String) {
        // With no bean or flags this is false and nothing is shown; otherwise the toast is posted
        // to the UI thread inside safeRun.
        if (isConnected()) {
            runOnUIThread {
                safeRun {
                    Toast.makeText(
                        getAppContext(),
                        content,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
