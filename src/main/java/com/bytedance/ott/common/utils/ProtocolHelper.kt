/*
 * Maps free-form protocol names onto the canonical ProtocolType values, matching
 * case-insensitively, so single names and lists can be normalized.
 */
package com.bytedance.ott.common.utils

import com.bytedance.ott.common.bean.ProtocolType

object ProtocolHelper {

    fun standardizeProtocol(protocol: String): String {
        return when {
            ProtocolType.BDLINK.value.equals(protocol, ignoreCase = true) -> {
                ProtocolType.BDLINK.value
            }
            ProtocolType.LELINK.value.equals(protocol, ignoreCase = true) -> {
                ProtocolType.LELINK.value
            }
            // Unlike the other branches this is a substring test, so any fragment of the BDDLNA
            // value maps to BDDLNA unless an earlier exact match already applied.
            ProtocolType.BDDLNA.value.contains(protocol, ignoreCase = true) -> {
                ProtocolType.BDDLNA.value
            }
            ProtocolType.CLOUD.value.equals(protocol, ignoreCase = true) -> {
                ProtocolType.CLOUD.value
            }
            ProtocolType.TCAST.value.equals(protocol, ignoreCase = true) -> {
                ProtocolType.TCAST.value
            }
            else -> ""
        }
    }

    /**
     * Unknown names become empty strings rather than being dropped, so the output keeps the
     * input's size and order; two unknown names joined give ",".
     */
    fun standardizeProtocolList(protocolList: List<String>): List<String> {
        return protocolList.map {
            standardizeProtocol(it)
        }
    }

    fun standardizeProtocolsToString(protocolList: List<String>): String {
        return standardizeProtocolList(protocolList).joinToString(",")
    }
}
