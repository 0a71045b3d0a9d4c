/*
 * Builds sink-side analytics events on top of BaseEventReporter. It adds a play-action event and
 * marks every event's common parameters as coming from the sink.
 */
package com.bytedance.ott.bytecast.sink.event

import com.bytedance.ott.bytecast.core.event.BaseEventReporter
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.common.api.spi.JsonSource
import com.bytedance.ott.common.utils.safeRun
import com.bytedance.ott.common_entity.CastServiceManager
import org.json.JSONObject

class SinkEventReporter(private val sinkInnerPrivate: SinkController) : BaseEventReporter(sinkInnerPrivate) {

    fun reportPlayAction(url: String, actionCode: Int, sourceAppId: Int, errorCode: Int = 0) {
        val json = JSONObject()
        json.put("error_code", errorCode)
        json.put("url", url)
        // If message.isBdLink is true, this gives "BDLink"; if it is false, or if message is null,
        // it gives "BDDLNA".
        json.put("protocol", sinkInnerPrivate.message?.run { if (isBdLink) "BDLink" else "BDDLNA" }
            ?: "BDDLNA")
        json.put("action_code", actionCode)
        json.put("source_app_id", sourceAppId)
        reportEvent("cast_sink_play_action_inner", json)
    }

    override fun addCommonParams(params: JSONObject) {
        // The super parameters are added first, so the "sdk_type" put next replaces any value the
        // base class set.
        super.addCommonParams(params)
        params.put("sdk_type", "sink")
        safeRun {
            // The JsonSource service receives the finished params; when none is registered, the
            // lookup yields null and this step is skipped.
            CastServiceManager.getServiceOf(JsonSource::class.java)?.setParams(params)
        }
    }
}
