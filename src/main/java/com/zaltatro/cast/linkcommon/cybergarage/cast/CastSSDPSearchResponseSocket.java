/*
 * Listens on a UDP socket for discovery replies and hands each received packet to a control point.
 * start launches a background thread that runs run; that loop keeps calling receiveBDlink for as
 * long as the volatile thread field still names the thread running it. stop clears the field, and
 * the loop exits only after its current receive returns. The post overloads send a discovery
 * response or search request as text with an empty body through the inherited HTTPUSocket.post.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPUSocket;

import java.net.BindException;
import java.net.DatagramSocket;

public class CastSSDPSearchResponseSocket extends HTTPUSocket implements Runnable {

	private static final String TAG = "CastSSDPSearchResponseSocket";

	private CastControlPoint mControlPoint = null;

	/**
	 * Holds the current receiver thread and doubles as the stop signal; being volatile, a change
	 * made by stop or start is seen by the running loop.
	 */
	private volatile Thread deviceSearchResponseThread = null;

	////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////

	public CastSSDPSearchResponseSocket() {
		setControlPoint(null);
	}

	public CastSSDPSearchResponseSocket(String bindAddr, int port) throws BindException {
		super(bindAddr, port);
		setControlPoint(null);
	}

	////////////////////////////////////////////////
	// ControlPoint
	////////////////////////////////////////////////

	public void setControlPoint(CastControlPoint controlPoint) {
		mControlPoint = controlPoint;
	}
	
	public CastControlPoint getControlPoint() {
		return mControlPoint;
	}

	////////////////////////////////////////////////
	// run
	////////////////////////////////////////////////

	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();

		// The control point is read once when the loop starts, so a later setControlPoint does not
		// reach a thread that is already running.
		CastControlPoint ctrlPoint = getControlPoint();
		// After stop followed by start, an old thread still blocked in a receive exits at this
		// check, because the field now names the new thread.
		while (deviceSearchResponseThread == thisThread) {
			Thread.yield();
			CastSSDPPacket packet = receiveBDlink();
			// A null receive ends the loop at once, even if stop was never called, and the field
			// still names this finished thread.
			if (packet == null) {
				break;
			}
			Logger.d(TAG," receive search package " + packet);
			if (ctrlPoint != null)
				ctrlPoint.searchResponseReceived(packet);
		}
	}

	////////////////////////////////////////////////
	// start/stop
	////////////////////////////////////////////////

	public void start() {
		StringBuffer name = new StringBuffer("CastSSDPSearchResponseSocket/");
		DatagramSocket sock = getDatagramSocket();
		if (sock.getLocalAddress() != null) {
			name.append(sock.getLocalAddress());
			name.append(':');
			name.append(sock.getLocalPort());
		}
		// A second start while the field is set does nothing; the name is built first but then
		// discarded.
		if (deviceSearchResponseThread != null) {
			return;
		}
		Logger.d(TAG,	" start:" + name);
		deviceSearchResponseThread = new Thread(this, name.toString());
		deviceSearchResponseThread.start();
	}
	
	public void stop() {
		Logger.d(TAG, " stop");
		// Does not close the socket; it only makes the loop exit at its next check.
		deviceSearchResponseThread = null;
	}
	
	////////////////////////////////////////////////
	// post
	////////////////////////////////////////////////

	public boolean post(String addr, int port, CastSSDPSearchResponse res) {
		// Sends only the status line and headers from getHeader, with an empty body.
		return post(addr, port, res.getHeader(), "", false);
	}

	public boolean post(String addr, int port, CastSSDPSearchRequest req) {
		Logger.d(TAG, " post search request addr:" + addr + ", port:" + port + ", req:" + req.toString());
		// The request travels as its toString text, the same text that is logged above.
		return post(addr, port, req.toString(), "", false);
	}
}
