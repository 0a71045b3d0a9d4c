/*
 * Manages a list of HTTPServer instances, one per local bind address, all opened on a shared port.
 * The bind addresses come from the constructor or, when none were given, from HostInterface each
 * time an open method runs. Both open variants try every address and keep only the servers that
 * opened. They send an event through Monitor for each address that fails, and one summary metrics
 * event at the end. addRequestListener, start, stop and close only reach servers already in the
 * list, so they have an effect only after a successful open.
 */
package com.zaltatro.cast.linkcommon.net.http;

import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.Utils;
import com.zaltatro.cast.linkcommon.net.HostInterface;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HTTPServerList extends Vector {
    private static final String TAG = "BDLink.HTTPServerList";
    public static boolean USE_ONLY_IPV4_ADDR = true;
    /**
     * Addresses to bind; null means the local addresses are looked up from HostInterface on each
     * open call.
     */
    private InetAddress[] binds;
    /**
     * Port shared by every server in the list; openUseRandomPort resets it to 0 and then replaces
     * it with the first opened server's bind port.
     */
    private int port;

    public HTTPServerList() {
        this.binds = null;
        this.port = 0;
    }

    /**
     * The array reference is stored as given and may hold null entries, which the open methods
     * skip and report.
     */
    public HTTPServerList(InetAddress[] bindAddresses, int port) {
        this.binds = null;
        this.port = 0;
        this.binds = bindAddresses;
        this.port = port;
    }

    /**
     * Registers the listener only on servers present now; servers opened later do not receive it,
     * so call this after open.
     */
    public void addRequestListener(HTTPRequestListener r) {
        int count = size();
        for (int i = 0; i < count; i++) {
            HTTPServer server = getHTTPServer(i);
            if (server != null) {
                server.addRequestListener(r);
            }
        }
    }

    /**
     * Returns null instead of throwing for an index outside the list, which lets the loops below
     * tolerate the list shrinking after they read size().
     */
    public synchronized HTTPServer getHTTPServer(int index) {
        HTTPServer httpServer;
        try {
            httpServer = (HTTPServer) get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            httpServer = null;
        }
        return httpServer;
    }

    public void close() {
        int count = size();
        for (int i = 0; i < count; i++) {
            HTTPServer server = getHTTPServer(i);
            if (server != null) {
                server.close();
            }
        }
    }

    /**
     * Opens one server per usable bind address on this.port and returns how many opened; for
     * example, three addresses with one refusing the port returns 2 and adds two servers.
     */
    public int open() {
        InetAddress[] bindAddresses = this.binds;
        int ipv4Count = 0;
        int ipv6Count = 0;
        // With no configured binds, the interface addresses are copied into a local array for this
        // call only; this.binds stays null.
        if (bindAddresses == null) {
            ArrayList<InetAddress> inetAddressList = HostInterface.getInetAddress();
            if (inetAddressList.isEmpty()) {
                Logger.d(TAG, "BDLink http server inetAddressList is empty");
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink http server inetAddressList is empty");
                // A result event is still sent, with all counts zero and an empty address string,
                // so a host with no addresses shows up as a failure.
                trackBDLinkStartServerResult(0, 0, 0, 0, 0, 0, "", this.port);
                return 0;
            }
            int count = inetAddressList.size();
            bindAddresses = new InetAddress[count];
            for (int i = 0; i < count; i++) {
                bindAddresses[i] = inetAddressList.get(i);
            }
        }
        int successCount = 0;
        int successIpv4Count = 0;
        int successIpv6Count = 0;
        for (int i = 0; i < bindAddresses.length; i++) {
            HTTPServer httpServer = new HTTPServer();
            InetAddress address = bindAddresses[i];
            // A null or empty host address never reaches HTTPServer.open, and only servers whose
            // open returned true are added to the list.
            if (address != null && !TextUtils.isEmpty(address.getHostAddress()) && httpServer.open(address.getHostAddress(), this.port)) {
                add(httpServer);
                successCount++;
                if (address instanceof Inet4Address) {
                    successIpv4Count++;
                } else if (address instanceof Inet6Address) {
                    successIpv6Count++;
                }
            } else if (address == null || TextUtils.isEmpty(address.getHostAddress())) {
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server bindAddresses null i:" + i);
            } else {
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server bindAddresses open failure i:" + i + ",add:" + address.getHostAddress() + ",port:" + this.port);
            }
        }
        // This second pass counts every usable address, opened or not, so ip_count and the
        // IPv4/IPv6 counts describe what was attempted while the success counts describe what
        // bound.
        StringBuilder bindAddressesString = new StringBuilder();
        int ipCount = 0;
        for (int i = 0; i < bindAddresses.length; i++) {
            InetAddress address = bindAddresses[i];
            if (address != null && !TextUtils.isEmpty(address.getHostAddress())) {
                ipCount++;
                bindAddressesString.append(address.getHostAddress());
                bindAddressesString.append(",");
                if (address instanceof Inet4Address) {
                    ipv4Count++;
                } else if (address instanceof Inet6Address) {
                    ipv6Count++;
                }
            }
        }
        if (successCount == 0) {
            Logger.d(TAG, "BDLink Http server list open failure. binds:" + bindAddressesString + ",port:" + this.port);
            Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server list open failure. bindAddresses:" + bindAddressesString + ",port:" + this.port);
        }
        // The summary event is sent on every path past the empty-list check, including when no
        // server opened.
        trackBDLinkStartServerResult(ipCount, ipv4Count, ipv6Count, successCount, successIpv4Count, successIpv6Count, bindAddressesString.toString(), this.port);
        return successCount;
    }

    /**
     * Sets the shared port and reports whether at least one server opened.
     */
    public boolean open(int port) {
        this.port = port;
        return open() != 0;
    }

    /** Opens with port 0 so the first server picks a free port, which the remaining servers then reuse. */
    public int openUseRandomPort() {
        // Reset so the first server's port comes from its own getBindPort, whatever port was set
        // earlier.
        this.port = 0;
        InetAddress[] bindAddresses = this.binds;
        int ipv4Count = 0;
        int ipv6Count = 0;
        if (bindAddresses == null) {
            ArrayList<InetAddress> inetAddressList = HostInterface.getInetAddress();
            if (inetAddressList.isEmpty()) {
                Logger.d(TAG, "BDLink http server inetAddressList is empty");
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink http server inetAddressList is empty");
                trackBDLinkStartServerResult(0, 0, 0, 0, 0, 0, "", this.port);
                return 0;
            }
            int count = inetAddressList.size();
            bindAddresses = new InetAddress[count];
            for (int i = 0; i < count; i++) {
                bindAddresses[i] = inetAddressList.get(i);
            }
        }
        int successCount = 0;
        int successIpv4Count = 0;
        int successIpv6Count = 0;
        for (int i = 0; i < bindAddresses.length; i++) {
            HTTPServer httpServer = new HTTPServer();
            InetAddress address = bindAddresses[i];
            if (address != null && !TextUtils.isEmpty(address.getHostAddress()) && httpServer.open(address.getHostAddress(), this.port)) {
                add(httpServer);
                successCount++;
                // Adopts the first successful server's bind port; e.g. if it reports 49152, every
                // later address is opened on 49152, while addresses that failed before it are
                // reported with port 0.
                if (this.port == 0) {
                    this.port = httpServer.getBindPort();
                }
                if (address instanceof Inet4Address) {
                    successIpv4Count++;
                } else if (address instanceof Inet6Address) {
                    successIpv6Count++;
                }
            } else if (address == null || TextUtils.isEmpty(address.getHostAddress())) {
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server bindAddresses null i:" + i);
            } else {
                Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server bindAddresses open failure i:" + i + ",add:" + address.getHostAddress() + ",port:" + this.port);
            }
        }
        StringBuilder bindAddressesString = new StringBuilder();
        int ipCount = 0;
        for (int i = 0; i < bindAddresses.length; i++) {
            InetAddress address = bindAddresses[i];
            if (address != null && !TextUtils.isEmpty(address.getHostAddress())) {
                ipCount++;
                bindAddressesString.append(address.getHostAddress());
                bindAddressesString.append(",");
                if (address instanceof Inet4Address) {
                    ipv4Count++;
                } else if (address instanceof Inet6Address) {
                    ipv6Count++;
                }
            }
        }
        if (successCount == 0) {
            Logger.d(TAG, "BDLink Http server list open failure. binds:" + bindAddressesString + ",port:" + this.port);
            Monitor.sendSinkEvent("BDLink_Start_Server_Info", "BDLink Http server list open failure. bindAddresses:" + bindAddressesString + ",port:" + this.port);
        }
        trackBDLinkStartServerResult(ipCount, ipv4Count, ipv6Count, successCount, successIpv4Count, successIpv6Count, bindAddressesString.toString(), this.port);
        // Returns the adopted port, or 0 when no server opened, so 0 signals failure here instead
        // of a count.
        return this.port;
    }

    private void trackBDLinkStartServerResult(int localIpCount, int ipv4Count, int ipv6Count, int success, int successIpv4Count, int successIpv6Count, String bindAddresses, int port) {
        Map<String, String> metrics = new HashMap<>();
        metrics.put("ip_count", String.valueOf(localIpCount));
        metrics.put("ipv4_count", String.valueOf(ipv4Count));
        metrics.put("ipv6_count", String.valueOf(ipv6Count));
        metrics.put("success_count", String.valueOf(success));
        metrics.put("ipv4_success_count", String.valueOf(successIpv4Count));
        metrics.put("ipv6_success_count", String.valueOf(successIpv6Count));
        // str is reused: it stays "success" for result and ipv4_result, then is overwritten only
        // for ipv6_result; e.g. success 2, IPv4 2, IPv6 0 gives success, success, failure.
        String str = "success";
        metrics.put("result", success > 0 ? str : "failure");
        metrics.put("ipv4_result", successIpv4Count > 0 ? str : "failure");
        if (successIpv6Count <= 0) {
            str = "failure";
        }
        metrics.put("ipv6_result", str);
        metrics.put("port", String.valueOf(port));
        Map<String, String> logExtra = new HashMap<>();
        // The address list is sent in the extra log map, not in the metrics map.
        logExtra.put("address", bindAddresses);
        Monitor.sendSinkEvent("bdlink_start_server_result", metrics, logExtra);
    }

    /**
     * Returns the bind address of the first server in list order that matches the IPv4 pattern, or
     * null when the list is empty or holds only non-IPv4 addresses.
     */
    public String getFirstIPv4Address() {
        int count = size();
        for (int i = 0; i < count; i++) {
            HTTPServer server = getHTTPServer(i);
            if (server != null && Utils.IPV4_PATTERN.matcher(server.getBindAddress()).matches()) {
                return server.getBindAddress();
            }
        }
        return null;
    }

    /**
     * Starts each opened server; if open has not filled the list, nothing happens.
     */
    public void start() {
        int count = size();
        for (int i = 0; i < count; i++) {
            HTTPServer server = getHTTPServer(i);
            if (server != null) {
                server.start();
            }
        }
    }

    public void stop() {
        int count = size();
        for (int i = 0; i < count; i++) {
            HTTPServer server = getHTTPServer(i);
            if (server != null) {
                server.stop();
            }
        }
    }
}
