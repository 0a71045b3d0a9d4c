/*
 * Builds the sink's HTTP requests for binding a device and fetching bind info, then hands each
 * built request to the bean's info callback instead of executing it here. Both public methods go
 * through sendRequest, which adds environment headers first. Each request carries a result
 * callback that parses the JSON reply with the expose Gson, passes it to the caller's
 * CloudCallback and reports the outcome through CastReporter.
 */
package com.bytedance.ott.cloud.sink.remote

import android.text.TextUtils
import com.bytedance.ott.cloud.common.api.CloudCallback
import com.bytedance.ott.cloud.common.network.CloudResponse
import com.bytedance.ott.cloud.common.network.CloudUrls
import com.bytedance.ott.cloud.common.report.CastReporter
import com.bytedance.ott.cloud.sink.context.SinkContext
import com.bytedance.ott.cloud.sink.control.SinkInnerPrivate
import com.bytedance.ott.cloud.sink.model.MobileBindInfo
import com.bytedance.ott.common.api.spi.ResultCallback
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.NetworkMethod
import com.bytedance.ott.common.bean.NetworkRequest
import com.bytedance.ott.common.gson.GsonHolder
import org.json.JSONObject

class RemoteApi(private val sink: SinkInnerPrivate) {
    fun bindDevice(device: CloudDevice, callback: CloudCallback<CloudResponse>?) {
        // The URL comes from getUnbindUrl, selected by the isBoe flag, and the body is the device
        // JSON built below.
        val url = CloudUrls.INSTANCE.getUnbindUrl(SinkContext.isBoe())
        sendRequest(
            NetworkRequest.Builder(url)
                .setMethod(NetworkMethod.POST)
                .setBody(buildDeviceJson(device))
                .setCallback(PostCallback(callback, url))
        )
    }

    fun fetchSinkInfo(callback: CloudCallback<MobileBindInfo>?) {
        val url = CloudUrls.INSTANCE.getBindInfoUrl(SinkContext.isBoe())
        // Taken before the request is built, so the reported cost covers the whole time until a
        // result callback fires.
        val startTime = System.currentTimeMillis()
        
        CastReporter.reportFetchBindInfoStart()
        
        sendRequest(
            NetworkRequest.Builder(url)
                .setMethod(NetworkMethod.GET)
                .setCallback(FetchInfoCallback(callback, url, startTime))
        )
    }
    
    private fun sendRequest(builder: NetworkRequest.Builder) {
        addEnvHeaders(builder)
        val request = builder.build()
        // If the bean or its info callback is null, the request is dropped and no result callback
        // ever fires.
        sink.getBean()?.getInfoCallback()?.onInfo(request)
    }

    // Routes the request to the BOE or PPE test environment when one is configured.
    private fun addEnvHeaders(builder: NetworkRequest.Builder) {
        val ttEnv = SinkContext.getTtEnv()
        // Example: isBoe true, isPpe false and ttEnv "x" add X-Tt-Env: x and X-Use-Boe: 1. If both
        // flags are true, the PPE header wins. An empty ttEnv adds nothing.
        if ((SinkContext.isBoe() || SinkContext.isPpe()) && !TextUtils.isEmpty(ttEnv)) {
            builder.addHeader("X-Tt-Env", ttEnv)
            if (SinkContext.isPpe()) {
                builder.addHeader("X-Use-Ppe", "1")
            } else {
                builder.addHeader("X-Use-Boe", "1")
            }
        }
    }

    private fun buildDeviceJson(device: CloudDevice): String {
        val json = JSONObject()
        // Mobile fields come from the device and tv fields from the sink bean; with no bean those
        // values are null and org.json leaves the keys out.
        json.put("mobile_did", device.getDeviceId())
        json.put("mobile_appid", device.getRawPort())
        json.put("tv_did", sink.getBean()?.getDid())
        json.put("tv_appid", sink.getBean()?.getAppId())
        return json.toString()
    }

    class PostCallback(
        private val callback: CloudCallback<CloudResponse>?,
        private val url: String
    ) : ResultCallback {
        override fun onSuccess(result: String) {
            callback?.onResponse(
                GsonHolder.getExposeGson().fromJson(result, CloudResponse::class.java)
            )
            // Reported with code 0 and an empty message, only after the caller has received the
            // parsed response.
            CastReporter.reportHttpResponse(url, 0, "", result)
        }

        override fun onFailure(code: Int, msg: String) {
            callback?.onError(code, msg)
            CastReporter.reportHttpResponse(url, code, msg, "")
        }
    }

    class FetchInfoCallback(
        private val callback: CloudCallback<MobileBindInfo>?,
        private val url: String,
        private val startTime: Long
    ) : ResultCallback {
        override fun onSuccess(result: String) {
            callback?.onResponse(GsonHolder.getExposeGson().fromJson(result, MobileBindInfo::class.java))
            CastReporter.reportHttpResponse(url, 0, "", result)
            
            val cost = System.currentTimeMillis() - startTime
            CastReporter.reportFetchBindInfoResult(cost, true, 0, "")
        }

        override fun onFailure(code: Int, msg: String) {
            callback?.onError(code, msg)
            CastReporter.reportHttpResponse(url, code, msg, "")
            
            val cost = System.currentTimeMillis() - startTime
            // Milliseconds since fetchSinkInfo started, reported with the failure flag, code and
            // message.
            CastReporter.reportFetchBindInfoResult(cost, false, code, msg)
        }
    }
}
