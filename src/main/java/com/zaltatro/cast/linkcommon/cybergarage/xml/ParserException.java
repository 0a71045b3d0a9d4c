/*
 * Checked exception that carries the I/O or SAX failure met while parsing as its cause.
 */
package com.zaltatro.cast.linkcommon.cybergarage.xml;

public class ParserException extends Exception {
    public ParserException(Throwable cause) {
        super(cause);
    }
}
