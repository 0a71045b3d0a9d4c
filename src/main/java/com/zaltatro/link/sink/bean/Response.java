/*
 * Minimal reply that holds only a status string set at construction.
 */
package com.zaltatro.link.sink.bean;

public class Response {
    public String status;

    public Response(String status) {
        this.status = status;
    }
}
