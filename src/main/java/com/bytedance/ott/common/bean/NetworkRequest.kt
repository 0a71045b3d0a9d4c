/*
 * Describes one network request: method, url, optional body, headers and result callback. A
 * request can only be made through the nested Builder, because the constructor is private. build()
 * creates the request and copies the builder's state in through private setters. Callers can read
 * the properties afterwards but cannot change them.
 */
package com.bytedance.ott.common.bean

import com.bytedance.ott.common.api.spi.ResultCallback

class NetworkRequest private constructor() {

    /**
     * This stays GET when Builder.setMethod is never called.
     */
    var method: NetworkMethod = NetworkMethod.GET
        private set
    var callback: ResultCallback? = null
        private set
    var url: String = ""
        private set
    var body: String? = null
        private set
    var headers: MutableMap<String, String> = mutableMapOf()
        private set
    private var extra: String? = null

    /**
     * The url is fixed when the builder is created, and each setter returns the same builder so
     * calls can be chained. Each build() call makes a separate request; every such request refers
     * to the same callback object.
     */
    class Builder(private var url: String) {
        private var method: NetworkMethod = NetworkMethod.GET
        private var headers = mutableMapOf<String, String>()
        private var body: String? = null
        private var callback: ResultCallback? = null
        private var extra: String? = null

        fun setMethod(method: NetworkMethod): Builder {
            this.method = method
            return this
        }

        /**
         * The request's callback is nullable because this setter may never be called.
         */
        fun setCallback(callback: ResultCallback): Builder {
            this.callback = callback
            return this
        }

        /**
         * The body stays null unless it is set here, and nothing links it to the chosen method.
         */
        fun setBody(body: String): Builder {
            this.body = body
            return this
        }

        fun addHeader(key: String, value: String): Builder {
            // Adding a key again replaces its earlier value. Keys are matched exactly, so names
            // that differ only in case are kept as separate entries.
            headers[key] = value
            return this
        }

        fun build(): NetworkRequest {
            val request = NetworkRequest()
            request.setUrl(url)
            request.setCallback(callback)
            request.setMethod(method)
            request.setBody(body)
            // The builder's map is copied, so addHeader calls after build() do not change this
            // request's headers.
            request.setHeaders(headers.toMutableMap())
            request.setExtra(extra)
            return request
        }
    }

    private fun setCallback(c: ResultCallback?) {
        callback = c
    }

    private fun setMethod(method: NetworkMethod) {
        this.method = method
    }

    private fun setUrl(url: String) {
        this.url = url
    }

    private fun setBody(body: String?) {
        this.body = body
    }

    /**
     * Stores the given map without copying it; the copy is made in Builder.build.
     */
    private fun setHeaders(headers: MutableMap<String, String>) {
        this.headers = headers
    }

    private fun setExtra(extra: String?) {
        this.extra = extra
    }
}
