/*
 * Builds a new list holding each string converted by the lowerCase or upperCase String extension,
 * in the same order, while the receiver list itself is not modified.
 */
package com.bytedance.ott.common.utils.extension

//////////////////////////////////////////////////////////////////////////
//////////////////////////////////List/////////////////////////////////
//////////////////////////////////////////////////////////////////////////

fun List<String>.lowerCase(): List<String> {
    val list = ArrayList<String>()
    forEach { s: String -> list.add(s.lowerCase()) }
    return list
}

fun List<String>.upperCase(): List<String> {
    val list = ArrayList<String>()
    forEach { s: String -> list.add(s.upperCase()) }
    return list
}
