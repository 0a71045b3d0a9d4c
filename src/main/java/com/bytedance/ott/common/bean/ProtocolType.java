/*
 * Casting protocols with the strings that getValue returns. Case varies between constants: CLOUD
 * gives "cloud", but TCAST gives "TCast".
 */
package com.bytedance.ott.common.bean;

public enum ProtocolType {
    BDLINK("BDLink"),
    BDDLNA("BDDLNA"),
    LELINK("LeLink"),
    CLOUD("cloud"),
    TCAST("TCast"),
    ;

    private final String value;

    private ProtocolType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
