package com.bytedance.ott.bytecast.sink.stub

import com.bytedance.ott.bytecast.sink.internal.SinkController

// No-op stub: both entry points intentionally do nothing.
object SinkStub {
    /**
     * The controller argument is ignored; nothing is stored or called.
     */
    fun acceptCore(innerPrivate: SinkController) {}

    fun setStubEnabled(enabled: Boolean) {}
}
