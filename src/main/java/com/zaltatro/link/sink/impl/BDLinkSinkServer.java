/*
 * Runs the sink's HTTP endpoint on an HTTPServerList and relays each received request to one
 * outside listener. startServer fails when there is no network and reuses a list that already
 * holds an open server. Otherwise it tries three fixed ports in order, then a random port, and
 * reports success or failure to Monitor. The network check uses the context given to setContext,
 * so that call belongs before startServer.
 */
package com.zaltatro.link.sink.impl;

import android.content.Context;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.NetworkMonitor;
import com.zaltatro.cast.linkcommon.net.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.net.http.HTTPRequestListener;
import com.zaltatro.cast.linkcommon.net.http.HTTPServer;
import com.zaltatro.cast.linkcommon.net.http.HTTPServerList;

import java.util.HashMap;
import java.util.Map;

public class BDLinkSinkServer implements HTTPRequestListener {

    private static final String TAG = "BDLinkSinkServer";
    /**
     * Tried in this order: 3530, then 4530, then 15550. The constants are compile-time constants,
     * so using them above their declaration is allowed.
     */
    private final int[] defaultPortArray = new int[]{HTTP_DEFAULT_PORT_1, HTTP_DEFAULT_PORT_2, HTTP_DEFAULT_PORT_3};
    private int httpPort = HTTP_DEFAULT_PORT_1;
    /**
     * Built once with the first default port; later opens pass the port explicitly and stopServer
     * only empties the list, so the same object serves every restart.
     */
    private final HTTPServerList httpServerList = new HTTPServerList(null, httpPort);
    private HTTPRequestListener httpRequestListener;
    private Context context;

    private static final int HTTP_DEFAULT_PORT_1 = 3530;
    private static final int HTTP_DEFAULT_PORT_2 = 4530;
    private static final int HTTP_DEFAULT_PORT_3 = 15550;

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean startServer() {
        Logger.i(TAG, "start HTTP Server");

        // Fails early when no network is present, and the failure event carries error code 1 and
        // port 0.
        if (NetworkMonitor.getCurrentNetworkType(context) == NetworkMonitor.NetworkType.NONE) {
            Logger.w(TAG, "BDLink start server failure, cause network NONE");
            Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink start server failure, cause network NONE");
            trackStartServerFailureEvent("BDLink start server failure, cause network NONE", 1, 0);
            return false;
        }

        // An open server already in the list counts as started, so a repeated call returns true
        // without opening a port or adding the listener a second time.
        boolean isRunning = false;
        if (httpServerList.size() > 0) {
            for (int i = 0; i < httpServerList.size(); i++) {
                HTTPServer httpServer = httpServerList.getHTTPServer(i);
                if (httpServer != null && httpServer.isOpened()) {
                    isRunning = true;
                    break;
                }
            }
        }
        if (isRunning) {
            return true;
        } else {
            for (int port : defaultPortArray) {
                // The port is stored before the open attempt, so when all three defaults and the
                // random fallback fail, getHTTPPort still reports 15550, the last port tried.
                setHTTPPort(port);
                // The first port that opens wins and later ports are skipped; for example, if 3530
                // fails and 4530 opens, httpPort ends as 4530.
                if (httpServerList.open(port)) {
                    httpServerList.addRequestListener(this);
                    httpServerList.start();
                    trackStartServerSuccessEvent("Start server success, server port:" + getHTTPPort(), getHTTPPort());
                    return true;
                }
            }

            // none of the default ports could be opened, fall back to a random one
            int port = httpServerList.openUseRandomPort();
            // A positive return is the opened port; zero or less means no port opened, and the
            // failure event carries code 0 with that value.
            if (port > 0) {
                setHTTPPort(port);
                httpServerList.addRequestListener(this);
                httpServerList.start();
                trackStartServerSuccessEvent("Start server success, server port:" + getHTTPPort(), getHTTPPort());
                return true;
            }
            trackStartServerFailureEvent("start server failure, port:" + port, 0, port);
            return false;
        }
    }

    public void stopServer() {
        Logger.i(TAG, "stop HTTP Server");
        // Stops, closes and then empties the list, so the next startServer finds size 0 and opens
        // a port again.
        httpServerList.stop();
        httpServerList.close();
        httpServerList.clear();
    }

    public void setRequestListener(HTTPRequestListener httpRequestListener) {
        this.httpRequestListener = httpRequestListener;
    }

    @Override
    public void httpRequestRecieved(HTTPRequest httpRequest) {
        // Requests are dropped while no listener is set; the check runs for each request, so the
        // listener may be set before or after startServer.
        if (this.httpRequestListener != null) {
            this.httpRequestListener.httpRequestRecieved(httpRequest);
        }
    }

    public String getServerIp() {
        return httpServerList.getFirstIPv4Address();
    }

    public int getHTTPPort() {
        return httpPort;
    }

    private void setHTTPPort(int port) {
        this.httpPort = port;
    }

    private void trackStartServerSuccessEvent(String content, int port) {
        Logger.i(TAG, content);
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("port", String.valueOf(port));
        Monitor.sendSinkEvent("BDLink_Start_Server_Success", params);
    }

    /**
     * error_code is 1 for a missing network and 0 when no port could be opened.
     */
    private void trackStartServerFailureEvent(String content, int code, int port) {
        Logger.w(TAG, content);
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("error_code", String.valueOf(code));
        params.put("port", String.valueOf(port));
        Monitor.sendSinkEvent("BDLink_Start_Server_Failure", params);
    }
}
