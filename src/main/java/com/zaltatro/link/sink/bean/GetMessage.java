/*
 * Carries a status string together with a message text.
 */
package com.zaltatro.link.sink.bean;

public class GetMessage {
    public String status;
    public String message;
}
