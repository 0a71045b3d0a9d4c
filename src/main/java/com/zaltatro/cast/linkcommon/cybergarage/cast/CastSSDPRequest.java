/*
 * A plain HTTP request whose version is preset to 1.1.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;

public class CastSSDPRequest extends HTTPRequest {

    public CastSSDPRequest() {
        setVersion("1.1");
    }

}
