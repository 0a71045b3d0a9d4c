/*
 * Handler that forwards each message to an IHandler held only through a weak reference, so pending
 * messages do not keep the target alive; messages arriving after the target is collected are
 * dropped.
 */
package com.bytedance.ott.common.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class WeakHandler : Handler {

    private var mHandler: WeakReference<IHandler>? = null

    constructor(handler: IHandler) {
        mHandler = WeakReference(handler)
    }

    constructor(looper: Looper, handler: IHandler) : super(looper) {
        mHandler = WeakReference(handler)
    }

    override fun handleMessage(msg: Message) {
        if (mHandler != null) {
            val handler = mHandler!!.get()
            handler?.handleMsg(msg)
        }
    }

    interface IHandler {

        fun handleMsg(msg: Message)
    }
}
