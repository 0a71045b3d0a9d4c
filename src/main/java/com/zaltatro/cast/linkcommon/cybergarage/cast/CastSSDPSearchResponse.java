/*
 * A CastSSDPResponse whose status code is preset to 200.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

public class CastSSDPSearchResponse extends CastSSDPResponse {
		
	public CastSSDPSearchResponse() {
		setStatusCode(200);
	}

}
