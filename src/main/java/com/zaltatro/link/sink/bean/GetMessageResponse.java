/*
 * Has the same two fields as GetMessage, status and message, in a separate type.
 */
package com.zaltatro.link.sink.bean;

public class GetMessageResponse  {
    public String status;
    public String message;
}
