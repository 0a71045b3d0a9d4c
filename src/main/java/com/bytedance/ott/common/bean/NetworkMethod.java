/*
 * The request methods available, GET and POST only.
 */
package com.bytedance.ott.common.bean;

public enum NetworkMethod {
    GET,
    POST,
    ;

}
