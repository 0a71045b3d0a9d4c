/*
 * Trace group kinds, each with the integer code returned by getType.
 */
package com.bytedance.ott.common_entity.trace;

public enum GroupType {
    SEARCH(1),
    PLAY_CONTROL(2),
    CONNECT_DEVICE(3),
    /**
     * UNDEFINE carries 0; the named groups use 1 to 3.
     */
    UNDEFINE(0);

    private final int type;

    GroupType(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
