package com.bytedance.ott.common.utils.extension

import android.content.Context
import com.bytedance.ott.common_entity.SDKContext

/**
 * The application context stored by SDKContext.init, or null before it.
 */
fun getGlobalContext(): Context? = SDKContext.INSTANCE.getContext()
