/*
 * Checked exception built from either a message or a wrapped cause.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) {
        super(message);
    }

    public InvalidDescriptionException(Throwable cause) {
        super(cause);
    }
}
