/*
 * Serves network requests handed in as NetworkRequest objects. onInfo sends GET to executeGet and
 * POST to executePost, and any other method fails at once with -1 on the caller's thread. Both
 * executors run on a new ThreadPlus thread named "ott_cast", rewrite the URL through UrlRewriter,
 * attach a User-Agent from buildUserAgent, and invoke the callback with the result. Failure codes
 * are -1 for a null response, the HTTP status for an unsuccessful one, and -9999999 with the
 * exception text for anything thrown. The User-Agent is built once and cached in userAgent for
 * later requests.
 */
package com.alvabex.tv.cast.initializer.network

import android.text.TextUtils
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.ott.common.api.spi.InfoCallback
import com.bytedance.ott.common.bean.NetworkMethod
import com.bytedance.ott.common.bean.NetworkRequest
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.ttnet.INetworkApi
import com.alvabex.hostcommon.proxy.common.network.NetworkUtilsCompat
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils
import com.alvabex.hostcommon.proxy.utils.ProxyRetrofitUtils
import com.alvabex.hostcommon.proxy.utils.XGBoeProxyHelper
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils

class NetworkRequester : InfoCallback {

    companion object UrlRewriter {
        /**
         * Returns url unchanged when XGBoeProxyHelper.isEnabled() is true; otherwise renames it
         * against NetHostProxyUtils.getHost(). reUrl starts as url, so the input is returned if
         * the block inside runSafely never completes the assignment.
         */
        fun rewriteUrl(url: String): String {
            if (XGBoeProxyHelper.isEnabled()) { //如果时boe环境直接返回
                return url
            }
            var reUrl = url
            CastPluginUtils.runSafely {
                reUrl = com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils.renameUrl(NetHostProxyUtils.getHost(), url)
            }
            return reUrl
        }
    }

    /**
     * Stays empty until buildUserAgent first produces a non-empty value, and is shared by every
     * request this instance makes.
     */
    private var userAgent = ""

    override fun onInfo(params: NetworkRequest) {
        when (params.method) {
            NetworkMethod.GET -> {
                executeGet(params)
            }
            NetworkMethod.POST -> {
                executePost(params)
            }
            else -> {
                params.callback?.onFailure(-1, "not supported method type, only support Get and Post")
            }
        }
    }

    private fun executeGet(params: NetworkRequest) {
        ThreadPlus(Runnable {
            try {
                val url = UrlRewriter.rewriteUrl(params.url)
                // Writes into the caller's own map, so params.headers still holds the User-Agent
                // after the call.
                params.headers["User-Agent"] = buildUserAgent() // 加上User-Agent
                val resp = NetworkUtilsCompat.executeGet2(-1, url, true, params.headers)
                if (resp == null) {
                    params.callback?.onFailure(-1, "response is null")
                    return@Runnable
                }
                if (resp.isSuccessful) {
                    params.callback?.onSuccess(resp.body())
                } else {
                    params.callback?.onFailure(resp.code(), resp.raw().reason)
                }
            } catch (t: Throwable) {
                params.callback?.onFailure(-9999999, "exception:${t}")
            }
        }, "ott_cast", true).start()
    }

    private fun executePost(params: NetworkRequest) {
        ThreadPlus(Runnable {
            try {
                val url = UrlRewriter.rewriteUrl(params.url)
                val urlList = mutableMapOf<String, String>()
                // Null when params.body is null, so the POST is sent without a body; otherwise the
                // string's UTF-8 bytes, which is Kotlin's default for toByteArray.
                val body = params.body?.let {
                    TypedByteArray(null, it.toByteArray())
                }
                // parseUrl returns a pair: first is the base used to create the service, second is
                // the path passed to postBody. It also fills urlList, which postBody receives as
                // well.
                val baseUrlAndPath = UrlUtils.parseUrl(url, urlList)
                val service = ProxyRetrofitUtils.createSsService(baseUrlAndPath.first, INetworkApi::class.java)
                val headers = params.headers.toHeaders()
                // Content-Type is always application/json and comes after the caller's headers,
                // whatever they already hold. Unlike executeGet, this path does not modify
                // params.headers.
                headers.add(Header("Content-Type", "application/json"))
                headers.add(Header("User-Agent", buildUserAgent()))
                val response = service.postBody(
                    -1,
                    baseUrlAndPath.second,
                    urlList,
                    body,
                    headers
                )?.execute()
                if (response == null) {
                    params.callback?.onFailure(-1, "response is null")
                    return@Runnable
                }
                if (response.isSuccessful) {
                    // The body is cast to String; a body of another type throws here and is
                    // reported through the catch with -9999999.
                    params.callback?.onSuccess(response.body() as String)
                } else {
                    params.callback?.onFailure(response.code(), response.raw().reason)
                }
            } catch (t: Throwable) {
                params.callback?.onFailure(-9999999, "exception:${t}")
            }
        }, "ott_cast", true).start()
    }

    /**
     * Copies each map entry into one Header, in the map's iteration order. An empty map gives an
     * empty mutable list, which executePost then appends to.
     */
    private fun Map<String, String>.toHeaders(): MutableList<Header> {
        val list = mutableListOf<Header>()
        entries.forEach {
            list.add(Header(it.key, it.value))
        }
        return list
    }

    private fun buildUserAgent(): String {
        if (TextUtils.isEmpty(userAgent)) {
            val source = HostApplicationUtils.getApiUserAgent()
            val sb = StringBuilder()
            for (i in source.indices) {
                val c = source[i]
                if (c > 0x1F.toChar() && c < 0x7F.toChar()) {
                    sb.append(c)
                } else {
                    sb.append(String.format("\\u%04x", c.code))
                }
            }
            userAgent = sb.toString()
        }
        return userAgent
    }
}
