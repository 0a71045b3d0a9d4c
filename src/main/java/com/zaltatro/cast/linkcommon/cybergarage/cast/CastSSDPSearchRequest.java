/*
 * Builds an M-SEARCH discovery request with URI "*" and a quoted ssdp:discover MAN header, plus
 * setters for the custom discovery headers. setLocalAddress fills the HOST header with a fixed
 * multicast target on port 1900, choosing IPv6 or IPv4 from the form of the given address.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;

public class CastSSDPSearchRequest extends CastSSDPRequest {
	
	public CastSSDPSearchRequest() {
		setMethod("M-SEARCH");
		setURI("*");
		// The quotes are part of the header value.
		setHeader("MAN", "\"ssdp:discover\"");
	}

	////////////////////////////////////////////////
	// ProtocolVersion
	////////////////////////////////////////////////

	public void setProtocolVersion(String version) {
		setHeader("PROTOCOLVERSION", version);
	}

	public String getProtocolVersion() {
		return getHeaderValue("PROTOCOLVERSION");
	}


	////////////////////////////////////////////////
	// ControlSearchTarget
	////////////////////////////////////////////////

	public void setSearchTarget(String target) {
		setHeader("SEARCHTARGET", target);
	}

	public String getSearchTarget() {
		return getHeaderValue("SEARCHTARGET");
	}

	////////////////////////////////////////////////
	// ControlSourceVersion
	////////////////////////////////////////////////
	public void setSourceVersion(String version) {
		setHeader("SOURCEVERSION", version);
	}

	public String getSourceVersion() {
		return getHeaderValue("SOURCEVERSION");
	}

	////////////////////////////////////////////////
	// ControlProtocol
	////////////////////////////////////////////////
	public void setProtocol(String protocol) {
		setHeader("PROTOCOL", protocol);
	}

	public String getProtocol() {
		return getHeaderValue("PROTOCOL");
	}

	////////////////////////////////////////////////
	// Socket
	////////////////////////////////////////////////

	public void setLocalAddress(String addr) {
		// The address passed in only decides the IP family; it is never written into the request
		// itself.
		String localAddr = "";
		if (HostInterface.isIPv6Address(addr)) {
			localAddr = SSDP.getIPv6Address();
		}
		else {
			localAddr = "239.250.250.250";
		}
		// The HOST header always uses port 1900, whichever family was chosen.
		setHost(localAddr, 1900);
	}
}
