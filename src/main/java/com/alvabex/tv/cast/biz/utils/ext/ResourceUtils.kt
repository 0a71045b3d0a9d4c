/*
 * Resource lookups through the host application context that log and return an empty or zero value
 * instead of throwing. Each getter follows the same pattern, so a missing context or a bad id
 * gives 0, an empty array or an empty string.
 */
package com.alvabex.tv.cast.biz.utils.ext

import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.utils.CastLogger

// Called as ResourceUtils.getX from Kotlin and Java.
object ResourceUtils {

fun getColor(resId: Int): Int {
    return try {
        // A null context makes the !! throw NullPointerException, which the catch turns into a
        // logged 0.
        CastHostUtils.getApplicationContext()?.resources!!.getColor(resId)
    } catch (e: Exception) {
        CastLogger.instance.log("ResourcesExt", "get resource $resId error. $e")
        0
    }
}

/**
 * Only this member is static for Java; the others must be reached through the INSTANCE field.
 */
@JvmStatic
fun getDimension(resId: Int): Float {
    return try {
        CastHostUtils.getApplicationContext()?.resources!!.getDimension(resId)
    } catch (e: Exception) {
        CastLogger.instance.log("ResourcesExt", "get resource $resId error. $e")
        0f
    }
}

fun getIntArray(resId: Int): IntArray {
    return try {
        CastHostUtils.getApplicationContext()?.resources!!.getIntArray(resId)
    } catch (e: Exception) {
        CastLogger.instance.log("ResourcesExt", "get resource $resId error. $e")
        intArrayOf()
    }
}

/**
 * getIntArray already catches its own errors, so a bad id here yields an empty array. Entries such
 * as 10 and 25 with divisor 10 become 1.0 and 2.5, and float division by 0 gives Infinity rather
 * than an exception.
 */
fun getFloatArray(resId: Int, divisor: Float): FloatArray {
    return try {
        val intArray = getIntArray(resId)
        FloatArray(intArray.size) {
            intArray[it].toFloat() / divisor
        }
    } catch (e: Exception) {
        CastLogger.instance.log("ResourcesExt", "get resource $resId error. $e")
        floatArrayOf()
    }
}

/**
 * Failures return an empty string, which callers cannot tell apart from a resource that is empty.
 */
fun getString(resId: Int): String {
    return try {
        CastHostUtils.getApplicationContext()?.resources!!.getString(resId)
    } catch (e: Exception) {
        CastLogger.instance.log("ResourcesExt", "get resource $resId error. $e")
        ""
    }
}
}
