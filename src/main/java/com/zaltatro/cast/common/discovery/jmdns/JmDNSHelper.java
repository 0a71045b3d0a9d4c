/*
 * Publishes and browses DNS-SD services over multicast DNS through the JmDNS library, behind
 * INsdHelper. Each public start, stop, register and unregister call builds a task for one static
 * single-thread executor, so tasks run one after another in call order. Register and discovery
 * tasks record what they set up in two synchronized lists that the unregister and stop tasks later
 * search by type, by listener id or wholesale. Browse events come back from JmDNS, outside the
 * executor, through JmDNSServiceListener, which requests resolution and forwards found, lost and
 * resolved services to an NsdListener. The ids returned by startDiscovery and registerService are
 * built from the listener's hash code, and passing one back affects everything set up with that
 * listener.
 */
package com.zaltatro.cast.common.discovery.jmdns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.SourceMonitorUtils;
import com.zaltatro.cast.common.StringUtil;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.discovery.INsdHelper;
import com.zaltatro.cast.common.discovery.NsdListener;
import com.zaltatro.cast.common.discovery.NsdService;
import com.zaltatro.cast.common.threadpool.CastThreadExecutorsUtils;
import com.zaltatro.cast.common.threadpool.CastThreadFactory;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.logger.ILogger;
import javax.jmdns.logger.JmdnsLogger;

/**
 * INsdHelper backed by JmDNS. It keeps one instance per chosen IPv4 address, created lazily by the
 * first register or discovery task and shared by both. The instances are closed when both the
 * registrations and the discovery listeners have run out. All public calls only queue tasks.
 */
public class JmDNSHelper implements INsdHelper {

    private static final String TAG               = "JmDNSHelper";
    /**
     * Role tag passed with every SourceMonitorUtils and Monitor event raised here, so discovery
     * and registration events are reported under one role.
     */
    private static final String MONITOR_ROLE      = "jmdns";
    private static final String MULTICAST_LOCK_NAME = "DnssdHelper";

    /**
     * Checked against the permissions this app's own manifest requests in initMultiWifiLock;
     * without it no multicast lock is created and acquireMulticastLock and releaseMulticastLock do
     * nothing.
     */
    private static final String PERMISSION_WIFI_MULTICAST_STATE =
            "android.permission.CHANGE_WIFI_MULTICAST_STATE";

    /**
     * Codes handed to onNsdError; each specific code is the base plus one to four, one per failing
     * step: register, discovery, close during unregister, close during stop discovery.
     */
    private static final int JMDNS_ERROR_CODE_BASE                  = 4096;
    private static final int JMDNS_ERROR_CODE_REGISTER_EXCEPTION    = 4097;
    private static final int JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION   = 4098;
    private static final int JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION  = 4099;
    private static final int JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION = 4100;

    /**
     * Static, so every JmDNSHelper, including ones built directly with the public constructor,
     * queues onto the same single thread; tasks never overlap each other, though JmDNS listener
     * callbacks can run while a task does.
     */
    private static final Executor mExecutor = CastThreadExecutorsUtils
            .newSingleThreadExecutor(new CastThreadFactory("JmDNSHelper"));

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile JmDNSHelper mInstance;

    /**
     * Gates only LogI; the Logger calls made directly in the multicast lock methods and by the
     * JmDNS logger bridge ignore it.
     */
    private boolean mEnableLog = true;

    /**
     * Fallback listener: tasks capture it at construction when the caller passes null, and close
     * failures during a reset are reported to it.
     */
    NsdListener mNsdListener;

    // One JmDNS instance per matching IPv4 interface.
    final List<JmDNS> mJmDNSIntfs = Collections.synchronizedList(new LinkedList<JmDNS>());

    /**
     * One entry per discovery task that completed, holding the browse listener shared across
     * instances. Iterating needs the list's own lock, because serviceResolved walks it from JmDNS
     * callbacks while tasks add and remove entries.
     */
    final List<SourceServiceListenerPair> mServiceListenerList
            = Collections.synchronizedList(new LinkedList<SourceServiceListenerPair>());
    /**
     * One entry per ServiceInfo per JmDNS instance, so a registration spread over two addresses
     * yields two entries with the same listener.
     */
    final List<SinkServiceInfoPair> mServiceInfoList
            = Collections.synchronizedList(new LinkedList<SinkServiceInfoPair>());

    /**
     * Ties a registered ServiceInfo to the exact instance it was registered on, so unregistering
     * calls that instance, and to the listener to notify.
     */
    public static class SinkServiceInfoPair {
        ServiceInfo serviceInfo;
        NsdListener nsdListener;
        JmDNS jmDNS;

        public SinkServiceInfoPair(ServiceInfo serviceInfo, NsdListener nsdListener, JmDNS jmDNS) {
            this.serviceInfo = serviceInfo;
            this.nsdListener = nsdListener;
            this.jmDNS = jmDNS;
        }
    }

    /**
     * Records a browse listener and the formatted type it watches; isServiceFound starts false and
     * is set by the first resolve of that type, after which resolves are tracked as
     * Nsd_Service_Resolved_Ext.
     */
    public static class SourceServiceListenerPair {
        String                   serviceType;
        JmDNSServiceListener     serviceListener;
        boolean                  isServiceFound;

        public SourceServiceListenerPair(String serviceType, JmDNSServiceListener serviceListener) {
            this.serviceType     = serviceType;
            this.serviceListener = serviceListener;
            this.isServiceFound  = false;
        }
    }

    private final Context mContext;
    /**
     * Volatile for the double-checked creation in initMultiWifiLock; stays null when the
     * permission is not declared or no Wi-Fi service is available.
     */
    private volatile WifiManager.MulticastLock multicastLock = null;
    /**
     * Keeps this helper to at most one acquisition of the reference-counted lock, so a single
     * release balances it. Read and written only by tasks on the executor thread.
     */
    private boolean mMulticastLockAcquired = false;

    /**
     * Keeps the application context of the given context; linkName is only logged and not stored.
     * The multicast lock is created here, before any task runs.
     */
    public JmDNSHelper(Context context, NsdListener nsdListener, String linkName) {
        LogI(TAG, "Constructor nsdListener=" + nsdListener + " linkName=" + linkName);
        mNsdListener = nsdListener;
        mContext = context.getApplicationContext();
        initMultiWifiLock();
    }

    /**
     * Lazy singleton with double-checked locking: the arguments only count on the first call;
     * later calls return the existing helper with its original listener unchanged.
     */
    public static JmDNSHelper getInstance(Context context, NsdListener nsdListener,
                                          String linkName) {
        if (mInstance == null) {
            synchronized (JmDNSHelper.class) {
                if (mInstance == null) {
                    mInstance = new JmDNSHelper(context, nsdListener, linkName);
                }
            }
        }
        return mInstance;
    }

    /**
     * The parameter named TAG shadows the class constant, so each caller's tag is logged as given.
     */
    void LogI(String TAG, String message) {
        if (!mEnableLog){
            return;
        }

        Logger.i(TAG, message);
    }

    @Override
    public void setLibraryLoader(ILibraryLoader libraryLoader) {

    }

    @Override
    public void setLogEnabled(boolean enableLog) {
        LogI(TAG, "setLogEnabled enableLog=" + enableLog);
        mEnableLog = enableLog;
    }

    @Override
    public void setNsdListener(NsdListener listener) {
        LogI(TAG, "setNsdListener listener=" + listener);
        mNsdListener = listener;
    }

    @Override
    public void setDiscoveryTimeout(int timeout) {
        // Only logs the value; discovery here has no timeout and stays active until a stop task
        // removes it.
        LogI(TAG, "setDiscoveryTimeout seconds=" + timeout);
    }

    @Override
    public String startDiscovery(String serviceType, String serviceName, NsdListener nsdListener) {
        mExecutor.execute(new DiscoveryTask(serviceName, serviceType, nsdListener));
        // The id is built before the task runs, e.g. jmdns_nsd_listener_42, so it is returned even
        // when discovery later fails; failures reach the caller only through onNsdError.
        return "jmdns_nsd_listener_" + nsdListener.hashCode();
    }

    @Override
    public void stopDiscovery(String s) {
        // Takes null to stop every browse, an id from startDiscovery, or a service type;
        // StopDiscoveryTask tells them apart after appending the local domain.
        mExecutor.execute(new StopDiscoveryTask(s));
    }

    @Override
    public String registerService(String serviceName, String serviceType, int port,
                                  Map<String, String> attrs, NsdListener nsdListener) {
        mExecutor.execute( new RegisterTask(serviceName, serviceType, port, attrs, nsdListener));
        // Same id scheme as startDiscovery, so one listener used for both gets a single id usable
        // with unregisterService and stopDiscovery alike.
        return "jmdns_nsd_listener_" + nsdListener.hashCode();
    }

    @Override
    public void unregisterService(String s) {
        // Takes null to drop every registration, an id from registerService, or a service type as
        // originally passed to registerService.
        mExecutor.execute(new UnregisterTask(s));
    }

    public class DiscoveryTask implements Runnable {
        String                   mServiceName;
        String                   mServiceType;
        NsdListener        mListener;

        public DiscoveryTask(String serviceName,
                             String serviceType,
                             NsdListener nsdListener) {
            mServiceName = serviceName;
            mServiceType = serviceType;
            // The fallback is read when the task is queued, so a later setNsdListener does not
            // change a task already waiting on the executor.
            mListener    = nsdListener == null ? mNsdListener : nsdListener;
        }

        @Override
        public void run() {
            // Appends the local domain: _foo._tcp becomes _foo._tcp.local. and _foo._tcp. also
            // becomes _foo._tcp.local.; this form is stored in the pair and compared with event
            // types in serviceResolved.
            String formatServiceType = mServiceType.endsWith(".") ? mServiceType + "local."
                    : mServiceType + ".local.";
            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Start_Discovery",
                    String.format(Locale.SIMPLIFIED_CHINESE, "type:%s, name:%s",
                            mServiceType, mServiceName));

            // Acquired before initJmDNS opens any instance so the Wi-Fi interface passes multicast
            // to them; repeated discovery and register tasks are absorbed by the acquired flag.
            acquireMulticastLock();

            try {
                // Instances are built only when the list is empty; if initJmDNS throws after
                // creating some, those stay listed and later tasks use them without building the
                // rest.
                if (mJmDNSIntfs.isEmpty()) {
                    initJmDNS();
                }

                LogI(TAG, "startDiscovery [Start]" +
                        " formatServiceType=" + formatServiceType +
                        " serviceName="       + mServiceName  +
                        " listener="          + mListener     );

                // One listener object is attached to every instance, so the NsdListener hears a
                // service once per address on which it was seen.
                JmDNSServiceListener serviceListener = new JmDNSServiceListener(mListener);

                for (JmDNS jmDNS : mJmDNSIntfs) {
                    jmDNS.addServiceListener(formatServiceType, serviceListener);
                }

                // The pair is recorded only after every instance has accepted the listener; stop
                // tasks and the reset check find browses solely through these pairs.
                mServiceListenerList.add(new SourceServiceListenerPair(formatServiceType, serviceListener));
            } catch (Exception e) {
                LogI(TAG, "startDiscovery [Error]" +
                        " formatServiceType=" + formatServiceType +
                        " serviceName="       + mServiceName     +
                        " listener="          + mListener        );
                String errorMessage = String.format(Locale.SIMPLIFIED_CHINESE,
                        "type:%s, name:%s, exception:%s", mServiceType, mServiceName,
                        Log.getStackTraceString(e));
                SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE,
                        "Nsd_Service_Discovery_Failure", errorMessage);

                // With no listener available the failure is only logged and tracked, and the task
                // returns without the Done log.
                if (mListener != null) {
                    mListener.onNsdError(errorMessage, JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION,
                            mListener.getClass().getName());
                    LogI(TAG, "startDiscovery [Error]" +
                            " onNsdError: errorMessage=" + errorMessage +
                            " errorCode=" + JMDNS_ERROR_CODE_DISCOVERY_EXCEPTION +
                            " errorSource=" + mListener.getClass().getName());
                }
                return;
            }

            LogI(TAG, "startDiscovery [Done]" +
                    " formatServiceType=" + formatServiceType +
                    " serviceName="       + mServiceName     +
                    " listener="          + mListener        );
        }
    }

    /**
     * Adapts JmDNS browse events for one discovery task to NsdListener callbacks; since the same
     * object sits on every instance, serviceEvent.getDNS() tells which instance raised an event.
     */
    public class JmDNSServiceListener implements ServiceListener {
        private final NsdListener mListener;

        public JmDNSServiceListener(NsdListener nsdListener) {
            mListener  = nsdListener;
        }

        /**
         * StopDiscoveryTask rebuilds the listener id from the hash code of the listener returned
         * here.
         */
        public NsdListener getNsdListener() {
            return mListener;
        }

        @Override
        public void serviceAdded(ServiceEvent serviceEvent) {
            LogI(TAG, "serviceAdded: event=" + serviceEvent.getInfo());

            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Found",
                    String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s",
                            serviceEvent.getName(), serviceEvent.getType()));

            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Start_Resolve",
                    String.format(Locale.SIMPLIFIED_CHINESE, "name:%s, type:%s",
                            serviceEvent.getName(), serviceEvent.getType()));

            // Walks a copy because this runs on a JmDNS thread while a task may clear the list;
            // resolution is requested only from the instance that reported the service, so the
            // request goes out on that address.
            for (JmDNS jmDNS : new ArrayList<>(mJmDNSIntfs)) {
                if (serviceEvent.getDNS() == jmDNS) {
                    LogI(TAG, "requestServiceInfo: addr=" + jmDNS.getHostName());
                    jmDNS.requestServiceInfo(serviceEvent.getInfo().getType(), serviceEvent.getInfo().getName());
                }
            }

            if (mListener != null) {
                // The found callback is sent before any resolution completes, so the NsdService
                // holds only what the add event carried.
                NsdService service = new NsdService(serviceEvent.getInfo());
                LogI(TAG, "onNsdServiceFound: service=" + service);
                mListener.onNsdServiceFound(service);
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent serviceEvent) {
            LogI(TAG, "serviceRemoved: event=" + serviceEvent.getInfo());

            SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Lost",
                    String.format(Locale.SIMPLIFIED_CHINESE,
                            "name:%s, type:%s, domain:%s",
                            serviceEvent.getInfo().getName(),
                            serviceEvent.getInfo().getType(),
                            serviceEvent.getInfo().getDomain()));

            if (mListener != null) {
                NsdService service = new NsdService(serviceEvent.getInfo());
                LogI(TAG, "onNsdServiceLost: service=" + service);
                mListener.onNsdServiceLost(service);
            }
        }

        @Override
        public void serviceResolved(ServiceEvent serviceEvent) {
            LogI(TAG, "serviceResolved: event=" + serviceEvent.getInfo());

            // Iterating the synchronized list requires its lock, since stop tasks remove entries
            // from the executor thread. Every pair of the matching type is updated, not only this
            // listener's own, so with two browses of _foo._tcp the first resolve marks both as
            // found.
            synchronized (mServiceListenerList) {
            ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
            while (iterator.hasNext()) {
                SourceServiceListenerPair servicePair = iterator.next();
                LogI(TAG, "serviceResolved [Loop]" +
                        " curType=" + servicePair.serviceType +
                        " tarType=" + serviceEvent.getType());
                if (servicePair.serviceType.equals(serviceEvent.getType())) {
                    LogI(TAG, "serviceResolved [Hit]" +
                            " serviceType=" + servicePair.serviceType +
                            " isServiceFound=" + servicePair.isServiceFound);
                    if (servicePair.isServiceFound) {
                        SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Resolved_Ext",
                                String.format(Locale.SIMPLIFIED_CHINESE,
                                        "name:%s, type:%s, domain:%s",
                                        serviceEvent.getInfo().getName(),
                                        serviceEvent.getInfo().getType(),
                                        serviceEvent.getInfo().getDomain()));
                    } else {
                        SourceMonitorUtils.trackBrowseEvent(MONITOR_ROLE, "Nsd_Service_Resolved",
                                String.format(Locale.SIMPLIFIED_CHINESE,
                                        "name:%s, type:%s, domain:%s",
                                        serviceEvent.getInfo().getName(),
                                        serviceEvent.getInfo().getType(),
                                        serviceEvent.getInfo().getDomain()));
                        servicePair.isServiceFound = true;
                    }
                }
            }
            }

            // Sent on every resolve, including repeats from other addresses; only the monitor
            // event name marks the first one per pair.
            if (mListener != null) {
                NsdService service = new NsdService(serviceEvent.getInfo());
                LogI(TAG, "onNsdServiceResolved: service=" + service);
                mListener.onNsdServiceResolved(service);
            }
        }
    }

    public class RegisterTask implements Runnable {
        String                mServiceName;
        String                mServiceType;
        int                   mPort;
        Map<String, String>   mAttrs;
        NsdListener mListener;

        public RegisterTask(String serviceName, String serviceType, int port,
                            Map<String, String> attrs, NsdListener nsdListener) {
            mServiceName = serviceName;
            mServiceType = serviceType;
            mPort        = port;
            // Copied when queued, so later changes to the caller's map do not alter what is
            // registered; null stays null.
            mAttrs       = attrs == null ? null : new HashMap<>(attrs);
            mListener    = nsdListener == null ? mNsdListener : nsdListener;
        }

        @Override
        public void run() {
            String formatServiceType = mServiceType.endsWith(".") ? mServiceType + "local."
                    : mServiceType + ".local.";

            // Registration events go through Monitor.sendCustomEvent, while discovery events use
            // the browse tracker.
            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Register_Service",
                    String.format(Locale.SIMPLIFIED_CHINESE,
                            "name:%s, type:%s, port:%d, attrs:%s",
                            mServiceName, mServiceType, mPort, StringUtil.transMapToString(mAttrs)));

            acquireMulticastLock();

            try {
                if (mJmDNSIntfs.isEmpty()) {
                    initJmDNS();
                }

                LogI(TAG, "registerService [Start]" +
                        " serviceName="       + mServiceName     +
                        " formatServiceType=" + formatServiceType +
                        " port="              + mPort            +
                        " attrs="             + mAttrs           +
                        " listener="          + mListener        );

                for (JmDNS jmDNS : mJmDNSIntfs) {
                    // A fresh ServiceInfo is built for each instance with weight and priority 0,
                    // since each registration belongs to one instance. If a later instance throws,
                    // pairs added so far stay recorded and can still be unregistered.
                    ServiceInfo serviceInfo = ServiceInfo.create(formatServiceType, mServiceName, mPort, 0, 0, mAttrs);
                    jmDNS.registerService(serviceInfo);
                    mServiceInfoList.add(new SinkServiceInfoPair(serviceInfo, mListener, jmDNS));
                }

                // Reported once per task, not once per instance, with the unformatted type and no
                // host; when no address matched, the loop adds nothing and this still reports
                // success.
                if (mListener != null) {
                    NsdService nsdService = new NsdService(mServiceName, mServiceType, null, mPort, mAttrs);
                    mListener.onNsdRegistered(nsdService);
                    LogI(TAG, "registerService [Callback] onNsdRegistered: service=" + nsdService);
                }
            } catch (Exception e) {
                LogI(TAG, "registerService [Error]" +
                        " serviceName="       + mServiceName     +
                        " formatServiceType=" + formatServiceType +
                        " port="              + mPort            +
                        " attrs="             + mAttrs           +
                        " listener="          + mListener        );
                String errorMessage = String.format(Locale.SIMPLIFIED_CHINESE,
                        "name:%s, type:%s, exception:%s", mServiceName, mServiceType,
                        Log.getStackTraceString(e));
                Monitor.sendCustomEvent(MONITOR_ROLE,
                        "Nsd_Service_Register_Failure", errorMessage);

                if (mListener != null) {
                    mListener.onNsdError(errorMessage, JMDNS_ERROR_CODE_REGISTER_EXCEPTION,
                            mListener.getClass().getName());
                    LogI(TAG, "registerService [Error]" +
                            " onNsdError: errorMessage=" + errorMessage +
                            " errorCode=" + JMDNS_ERROR_CODE_REGISTER_EXCEPTION +
                            " errorSource=" + mListener.getClass().getName());
                }
                return;
            }

            Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Register_Success",
                    String.format(Locale.SIMPLIFIED_CHINESE,
                            "name:%s, type:%s",
                            mServiceName, mServiceType)
            );

            LogI(TAG, "registerService [Done]" +
                    " serviceName="       + mServiceName     +
                    " formatServiceType=" + formatServiceType +
                    " port="              + mPort            +
                    " attrs="             + mAttrs           +
                    " listener="          + mListener        );
        }
    }

    public class UnregisterTask implements Runnable {
        String mServiceType;

        public UnregisterTask(String serviceType) {
            mServiceType = serviceType;
        }

        @Override
        public void run() {
            // Null drops everything: each instance removes all its services in one call, then each
            // recorded pair is reported and the list is cleared.
            if (mServiceType == null) {
                LogI(TAG, "unregisterService [Start] size=" + mServiceInfoList.size());

                for (JmDNS jmDNS : mJmDNSIntfs) {
                    jmDNS.unregisterAllServices();
                }

                // The callback gets the type without its local domain, e.g. _foo._tcp.local.
                // becomes _foo._tcp; a registration spread over two addresses is reported twice,
                // once per pair.
                for (SinkServiceInfoPair curInfo : mServiceInfoList) {
                    NsdService nsdService = new NsdService(
                            curInfo.serviceInfo.getName(),
                            curInfo.serviceInfo.getType().replace(".local.", ""),
                            null);
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service",
                            nsdService.getType());
                    if (curInfo.nsdListener != null) {
                        curInfo.nsdListener.onNsdUnRegistered(nsdService);
                        LogI(TAG, "unregisterService [Loop] onNsdUnRegistered: service=" + nsdService);
                    }
                    Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered",
                            nsdService.getType());
                }

                mServiceInfoList.clear();
                LogI(TAG, "unregisterService [Done] size=" + mServiceInfoList.size());
            } else if (mServiceType.startsWith("jmdns_nsd_listener_")) {
                // The id is compared as given, with no local domain appended, unlike the id path
                // in StopDiscoveryTask.
                LogI(TAG, "unregisterService [Start] listenerID=" + mServiceType + " size=" + mServiceInfoList.size());
                ListIterator<SinkServiceInfoPair> iterator = mServiceInfoList.listIterator();
                while (iterator.hasNext()) {
                    SinkServiceInfoPair curInfo = iterator.next();

                    LogI(TAG, "unregisterService [Loop]" +
                            " curID=" + curInfo.nsdListener.hashCode() +
                            " tarID=" + mServiceType);

                    // The id from registerService is the prefix followed by the listener's hash
                    // code. Every registration whose listener hash forms the id is removed,
                    // so one id covers all registrations made with that listener.
                    if (mServiceType.equals("jmdns_nsd_listener_" + curInfo.nsdListener.hashCode())) {
                        Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service",
                                curInfo.serviceInfo.getType());

                        LogI(TAG, "unregisterService [Hit] info=" + curInfo);
                        curInfo.jmDNS.unregisterService(curInfo.serviceInfo);
                        // This path passes the stored type with its local domain, e.g.
                        // _foo._tcp.local., to onNsdUnRegistered, while the other two paths pass
                        // it without.
                        NsdService nsdService = new NsdService(curInfo.serviceInfo.getName(),
                                curInfo.serviceInfo.getType(), null);

                        if (curInfo.nsdListener != null) {
                            curInfo.nsdListener.onNsdUnRegistered(nsdService);
                            LogI(TAG, "unregisterService [Hit] onNsdUnRegistered: service=" + nsdService);
                        }

                        // Removal goes through the iterator so the walk continues correctly past
                        // the removed entry.
                        iterator.remove();

                        Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered",
                                curInfo.serviceInfo.getType());
                    }
                }

                LogI(TAG, "unregisterService [Done] listenerID=" + mServiceType + " size=" + mServiceInfoList.size());
            } else {
                // Formatted as RegisterTask formats it so it can equal the stored ServiceInfo
                // type: both _foo._tcp and _foo._tcp. become _foo._tcp.local.
                String formatServiceType = mServiceType.endsWith(".") ? mServiceType + "local."
                        : mServiceType + ".local.";
                LogI(TAG, "unregisterService [Start]" +
                        " formatServiceType=" + formatServiceType +
                        " size=" + mServiceInfoList.size());
                // In this path the monitor events are sent once for the type, before and after the
                // loop, even when no registration matches.
                Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Unregister_Service", mServiceType);

                ListIterator<SinkServiceInfoPair> iterator = mServiceInfoList.listIterator();
                while (iterator.hasNext()) {
                    SinkServiceInfoPair curInfo = iterator.next();

                    LogI(TAG, "unregisterService [Loop]" +
                            " curServiceType=" + curInfo.serviceInfo.getType() +
                            " tarServiceType=" + mServiceType);

                    if (TextUtils.equals(formatServiceType, curInfo.serviceInfo.getType())) {
                        LogI(TAG, "unregisterService [Hit] info=" + curInfo);
                        curInfo.jmDNS.unregisterService(curInfo.serviceInfo);
                        // The callback reports the type exactly as the caller passed it to
                        // unregisterService.
                        NsdService nsdService = new NsdService(curInfo.serviceInfo.getName(),
                                mServiceType, null);

                        if (curInfo.nsdListener != null) {
                            curInfo.nsdListener.onNsdUnRegistered(nsdService);
                            LogI(TAG, "unregisterService [Hit] onNsdUnRegistered: service=" + nsdService);
                        }

                        iterator.remove();
                    }
                }

                Monitor.sendCustomEvent(MONITOR_ROLE, "Nsd_Service_Unregistered", mServiceType);

                LogI(TAG, "unregisterService [Done]" +
                        " formatServiceType=" + formatServiceType +
                        " size=" + mServiceInfoList.size());
            }

            // This runs after every branch. Once no registrations and no discovery listeners
            // remain, every instance is closed and dropped, and the multicast lock is released.
            // The next register or discovery task rebuilds the instances.
            if (mServiceInfoList.size() == 0 && mServiceListenerList.size() == 0) {
                LogI(TAG, "unregisterService [Reset]");

                try {
                    for (JmDNS jmDNS : mJmDNSIntfs) {
                        jmDNS.close();
                    }
                } catch (IOException e) {
                    // The failure goes to the helper-level listener with the unregister code,
                    // since no per-call listener remains; the list is still cleared and the lock
                    // released. The message shows null as the type when everything was dropped.
                    String errorMessage = String.format(Locale.SIMPLIFIED_CHINESE,
                            "type:%s, exception:%s", mServiceType,
                            Log.getStackTraceString(e));
                    Monitor.sendCustomEvent(MONITOR_ROLE,
                            "Nsd_Service_Unregister_Failure", errorMessage);
                    if (mNsdListener != null) {
                        mNsdListener.onNsdError(errorMessage, JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION,
                                mNsdListener.getClass().getName());
                        LogI(TAG, "onNsdError: errorMessage=" + errorMessage +
                                " errorCode=" + JMDNS_ERROR_CODE_UNREGISTER_EXCEPTION +
                                " errorSource=" + mNsdListener.getClass().getName());
                    }
                }

                mJmDNSIntfs.clear();
                releaseMulticastLock();
            }
        }
    }

    public class StopDiscoveryTask implements Runnable {
        String mServiceType;

        /**
         * The local domain is appended when queued, to service types and ids alike, so an id such
         * as jmdns_nsd_listener_42 becomes jmdns_nsd_listener_42.local.; the id comparison below
         * includes that suffix for this reason.
         */
        public StopDiscoveryTask(String serviceType) {
            if (serviceType == null) {
                mServiceType = null;
            } else {
                mServiceType = serviceType.endsWith(".") ? serviceType + "local."
                        : serviceType + ".local.";
            }
        }

        @Override
        public void run() {
            if (mServiceType == null) {
                LogI(TAG, "stopDiscovery [Start] size=" + mServiceListenerList.size());

                // Null stops every browse: each recorded listener is removed from every instance
                // for its own type, then the list is cleared.
                for (SourceServiceListenerPair curPair : mServiceListenerList) {
                    LogI(TAG, "stopDiscovery serviceType=" + curPair.serviceType + " listener=" + curPair.serviceListener);

                    SourceMonitorUtils
                            .trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery",
                                    curPair.serviceType);

                    for (JmDNS jmDNS : mJmDNSIntfs) {
                        jmDNS.removeServiceListener(curPair.serviceType, curPair.serviceListener);
                    }
                }

                mServiceListenerList.clear();
                LogI(TAG, "stopDiscovery [Done] size=" + mServiceListenerList.size());
            } else if (mServiceType.startsWith("jmdns_nsd_listener_")) {
                LogI(TAG, "stopDiscovery [Start] listenerID=" + mServiceType + " size=" + mServiceListenerList.size());

                synchronized (mServiceListenerList) {
                ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
                while (iterator.hasNext()) {
                    SourceServiceListenerPair curPair = iterator.next();

                    LogI(TAG, "stopDiscovery [Loop]" +
                            " curID=" + curPair.serviceListener.getNsdListener().hashCode() +
                            " tarID=" + mServiceType);

                    // Matches on the hash of the wrapped NsdListener, so every browse started with
                    // that listener stops, whatever type it watches.
                    if (mServiceType.equals("jmdns_nsd_listener_" + curPair.serviceListener.getNsdListener().hashCode() + ".local.")) {
                        LogI(TAG, "stopDiscovery [Hit]" +
                                " serviceType="  + curPair.serviceType +
                                " listener="     + curPair.serviceListener);

                        SourceMonitorUtils
                                .trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery",
                                        curPair.serviceType);

                        for (JmDNS jmDNS : mJmDNSIntfs) {
                            jmDNS.removeServiceListener(curPair.serviceType, curPair.serviceListener);
                        }

                        iterator.remove();
                    }
                }
                }

                LogI(TAG, "stopDiscovery [Done] listenerID=" + mServiceType + " size=" + mServiceListenerList.size());
            } else {
                LogI(TAG, "stopDiscovery [Start] serviceType=" + mServiceType + " size=" + mServiceListenerList.size());

                synchronized (mServiceListenerList) {
                ListIterator<SourceServiceListenerPair> iterator = mServiceListenerList.listIterator();
                while (iterator.hasNext()) {
                    SourceServiceListenerPair curPair = iterator.next();

                    LogI(TAG, "stopDiscovery [Loop]" +
                            " curServiceType=" + curPair.serviceType +
                            " tarServiceType=" + mServiceType);

                    // Compared with the formatted type, so _foo._tcp and _foo._tcp. stop the same
                    // browses.
                    if (TextUtils.equals(mServiceType, curPair.serviceType)) {
                        LogI(TAG, "stopDiscovery [Hit]" +
                                " serviceType="  + curPair.serviceType +
                                " listener="     + curPair.serviceListener);

                        SourceMonitorUtils
                                .trackBrowseEvent(MONITOR_ROLE, "Nsd_Stop_Discovery",
                                        curPair.serviceType);

                        for (JmDNS jmDNS : mJmDNSIntfs) {
                            jmDNS.removeServiceListener(curPair.serviceType, curPair.serviceListener);
                        }

                        iterator.remove();
                    }
                }
                }

                LogI(TAG, "stopDiscovery [Done] serviceType=" + mServiceType + " size=" + mServiceListenerList.size());
            }

            // This runs after every branch. Once no discovery listeners and no registrations
            // remain, every instance is closed and dropped, and the multicast lock is released.
            if (mServiceListenerList.size() == 0 && mServiceInfoList.size() == 0) {
                LogI(TAG, "stopDiscovery [Reset]");

                try {
                    for (JmDNS jmDNS : mJmDNSIntfs) {
                        jmDNS.close();
                    }
                } catch (IOException e) {
                    // Reported to the helper-level listener with the stop-discovery code; the
                    // message holds the formatted id or type, or null when everything was stopped.
                    // Instances are cleared and the lock released even after this failure.
                    String errorMessage = String.format(Locale.SIMPLIFIED_CHINESE,
                            "type:%s, exception:%s",
                            mServiceType, Log.getStackTraceString(e));

                    Monitor.sendCustomEvent(MONITOR_ROLE,
                            "Nsd_Service_Stop_Discovery_Failure", errorMessage);

                    if (mNsdListener != null) {
                        mNsdListener.onNsdError(errorMessage, JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION,
                                mNsdListener.getClass().getName());
                        LogI(TAG, "onNsdError: errorMessage=" + errorMessage +
                                " errorCode=" + JMDNS_ERROR_CODE_STOP_DISCOVERY_EXCEPTION +
                                " errorSource=" + mNsdListener.getClass().getName());
                    }
                }

                mJmDNSIntfs.clear();
                releaseMulticastLock();
            }
        }
    }

    /**
     * Runs on every initJmDNS, so the library's log level follows Logger's level at the moment
     * instances are rebuilt.
     */
    private void initJmdnsLogger() {
        JmdnsLogger.setLogLevel(Logger.getLogLevel());
        JmdnsLogger.setLogger(new ILogger() {
            @Override
            public void verbose(String tag, String message) {
                Logger.v(tag, message);
            }

            @Override
            public void debug(String tag, String message) {
                Logger.d(tag, message);
            }

            @Override
            public void info(String tag, String message) {
                Logger.i(tag, message);
            }

            @Override
            public void warn(String tag, String message) {
                Logger.w(tag, message);
            }

            @Override
            public void warn(String tag, String message, Throwable tr) {
                // Warnings keep only the throwable's message text, whereas errors pass the full
                // throwable on.
                Logger.w(tag, message + ":" + tr.getMessage());
            }

            @Override
            public void error(String tag, String message) {
                Logger.e(tag, message);
            }

            @Override
            public void error(String tag, String message, Throwable tr) {
                Logger.e(tag, message, tr);
            }
        });

    }

    void initJmDNS() throws IOException {
        initJmdnsLogger();

        // defaultLink lets the first eligible IPv4 address through whatever its interface is
        // called; after one instance exists, only interfaces whose name or display name contains
        // ap, wlan or eth are accepted.
        boolean defaultLink = true;

        // Every address of every interface is checked on its own, so an interface holding two
        // eligible IPv4 addresses gets two instances.
        Enumeration<NetworkInterface> interfaces = NetworkUtil.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();

            Enumeration<InetAddress> addrs = networkInterface.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress inetAddress = addrs.nextElement();

                LogI(TAG, "initJmDNS [Loop]" +
                        " intf="        + networkInterface +
                        " inetAddress=" + inetAddress);

                if ((!inetAddress.isLoopbackAddress() || NetworkUtil.getInterfaceSetting() != null) &&
                        inetAddress instanceof Inet4Address
                        &&
                        (defaultLink ||
                         networkInterface.getName().contains("ap")   ||
                         networkInterface.getName().contains("wlan") ||
                         networkInterface.getName().contains("eth")  ||
                         networkInterface.getDisplayName().contains("ap")   ||
                         networkInterface.getDisplayName().contains("wlan") ||
                         networkInterface.getDisplayName().contains("eth"))
                   ){
                    LogI(TAG, "initJmDNS [Hit]" +
                        " inetAddress=" + inetAddress.getHostAddress());

                    // JmDNS.create binds a new instance to this address; an IOException propagates
                    // to the calling task, leaving instances created so far in the list.
                    JmDNS jmDNSIntf = JmDNS.create(inetAddress);

                    LogI(TAG, "initJmDNS [Created]" +
                            " inetAddress=" + inetAddress.getHostAddress());

                    mJmDNSIntfs.add(jmDNSIntf);
                    defaultLink = false;
                }
            }
        }

        LogI(TAG, "initJmDNS [Done]");
    }

    private void initMultiWifiLock() {
        // The multicast lock is only created when the app declares the multicast permission.
        boolean hasRequiredPermission = false;
        try {
            String permission = PERMISSION_WIFI_MULTICAST_STATE;
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions lists what the manifest declares, not what is granted at
            // runtime; it is null when nothing is declared, hence the empty array. If the package
            // lookup fails, no lock is created.
            String[] permissions = packageInfo.requestedPermissions;
            for (String perm : permissions == null ? new String[0] : permissions) {
                if (permission.equals(perm)) {
                    hasRequiredPermission = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (!hasRequiredPermission) {
            return;
        }

        // Double-checked on the volatile field while locking this helper, so concurrent callers
        // create at most one lock.
        if (multicastLock == null) {
            synchronized (JmDNSHelper.this) {
                if (multicastLock == null) {
                    WifiManager manager = (WifiManager) mContext.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (manager == null) {
                        Logger.w(TAG, "Can't get WIFI Service");
                        return;
                    }
                    multicastLock = manager
                            .createMulticastLock(MULTICAST_LOCK_NAME);
                    // With reference counting each acquire needs its own release; the acquired
                    // flag keeps this helper to one of each.
                    multicastLock.setReferenceCounted(true);
                    Logger.i(TAG, "initMultiWifiLock:" + multicastLock);
                }
            }
        }
    }

    /**
     * The flag is set before acquiring, and only tasks on the executor call this, so repeated
     * discovery and register tasks never stack acquisitions.
     */
    void acquireMulticastLock() {
        if ((!mMulticastLockAcquired) && (this.multicastLock != null) ) {
            Logger.i(TAG, "acquireMulticastLock");
            mMulticastLockAcquired = true;
            multicastLock.acquire();
        }
    }

    /**
     * Called only from the reset step once all registrations and browses are gone; the flag is
     * cleared even when release throws, so a later task can acquire again.
     */
    void releaseMulticastLock() {
        if (mMulticastLockAcquired && (this.multicastLock != null)) {
            Logger.i(TAG, "releaseMulticastLock");
            try {
                multicastLock.release();
            } catch (Throwable th) {
                // the multicast lock was probably already released
                Logger.w(TAG, "multicastLock may be already released, ignore it");
            }

            mMulticastLockAcquired = false;
        }
    }

    @Override
    public int getNsdHelperType() {
        return 3;
    }
}
