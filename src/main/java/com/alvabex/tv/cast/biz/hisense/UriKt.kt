/*
 * Rebuilds a hierarchical URI without one query parameter; opaque URIs are returned unchanged.
 */
package com.alvabex.tv.cast.biz.hisense

import android.net.Uri

fun Uri.removeQueryParameterSafely(queryParameterName: String): Uri {
    if (!isHierarchical) {
        return this
    }

    val existingParams = this.queryParameterNames
    val encodedBuilder = this.buildUpon().clearQuery()
    val updatedParams = existingParams.toList().filter { it != queryParameterName }

    updatedParams
        .forEach { queryName ->
            encodedBuilder.apply {
                // These values are read from the original URI, and repeated names end up grouped:
                // a=1&b=2&a=3 becomes a=1&a=3&b=2.
                for (value in getQueryParameters(queryName)) {
                    appendQueryParameter(queryName, value)
                }
            }
        }

    return encodedBuilder.build()
}
