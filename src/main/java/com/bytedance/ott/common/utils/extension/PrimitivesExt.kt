package com.bytedance.ott.common.utils.extension

//////////////////////////////////////////////////////////////////////////
//////////////////////////////////Boolean///////////////////////////////
//////////////////////////////////////////////////////////////////////////


fun Boolean?.toInt(): Int = if (isTrue()) 1 else 0

/**
 * null 将被转成 false
 */
fun Boolean?.bool(): Boolean = this == true

/**
 * - on、enabled -> true
 * - off、disabled -> false
 */
fun Boolean?.enabled(): Boolean = this == true

/**
 * - on、enabled -> false
 * - off、disabled -> true
 */
fun Boolean?.disabled(): Boolean = this == false

/**
 * null 不会被转成 false，等于 true，才返回 true
 */
fun Boolean?.isTrue(): Boolean = this == true

/**
 * null 不会被转成 false，等于 false，才返回 true
 */
fun Boolean?.isFalse(): Boolean = this == false

/**
 * null 不会被转成 false，不等于 true，都返回 true
 */
fun Boolean?.isNotTrue(): Boolean = this != true

/**
 * null 不会被转成 false，不等于 false，都返回 true
 */
fun Boolean?.isNotFalse(): Boolean = this != false

/**
 * null 返回 true
 */
fun Int?.bool(): Boolean = this?.run { this != 0 } ?: true

/**
 * Same mapping as Int?.bool(): null counts as true, and only 0 gives false.
 */
fun Int?.toBoolean(): Boolean = this?.run { this != 0 } ?: true

/**
 * Non-null counterpart of Boolean?.toInt(), which maps null to 0.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
