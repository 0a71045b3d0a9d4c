/*
 * Exposes a UPnP media-renderer device that takes control actions such as SetAVTransportURI, Play,
 * Pause, Stop, Seek and volume calls, passes them to listener interfaces and fills in the reply
 * arguments of query actions. Every action enters through actionControlReceived, which filters
 * requests by the sender's host before handleAction dispatches on the action name. A new URI is
 * held as the current action and reported to the preempt listener. Only notifyPreempt(true)
 * records it and announces the cast, while notifyPreempt(false) restores the previous action.
 * Single-cast mode gates calls on allow and on one accepted host, while multiple-cast mode keeps a
 * CastInfo per host and a generated client id per ip. Transport-state changes are published
 * asynchronously as a LastChange string, and a subject created by start() plays a set URI by
 * default when no Play follows within two seconds.
 */
package com.zaltatro.dlna.sink.impl;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.ss.cast.sink.MD5;
import com.zaltatro.cast.common.StringUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.async.ConcurrentSubject;
import com.zaltatro.cast.common.async.Observer;
import com.zaltatro.cast.common.async.Subject;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.Action;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.Argument;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.Device;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.StateVariable;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.UPnP;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.control.ActionListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.control.QueryListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.InvalidDescriptionException;
import com.zaltatro.dlna.sink.didl.DIDL;
import com.zaltatro.dlna.sink.didl.DIDLParse;
import com.zaltatro.dlna.sink.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The constructor registers this object as both the action listener and the query listener of the
 * underlying Device, so every control request and state-variable query arrives in the two
 * overridden callbacks below.
 */
public class SinkDevice extends Device implements ActionListener, QueryListener {
    private static final String TAG = "SinkDevice";
    /**
     * getService(AVT) is dereferenced without a null check in initStateVariable and sendEvent, so
     * the description loaded in the constructor must declare a service with this id.
     */
    private static final String AVT = "urn:upnp-org:serviceId:AVTransport";
    /**
     * These upnp:class prefixes are matched with startsWith in initCastInfo, so a subclass such as
     * object.item.videoItem.movie maps to the same media type as its parent.
     */
    private static final String IMAGE = "object.item.imageItem";
    private static final String AUDIO = "object.item.audioItem";
    private static final String ARTICLE = "object.item.articleItem";
    private static final String VIDEO = "object.item.videoItem";

    /**
     * Kept for the AudioManager lookups that GetVolume uses as a fallback.
     */
    private Context context;
    /**
     * Integer.MAX_VALUE as text, written to the RelCount and AbsCount arguments of every
     * GetPositionInfo reply that carries a duration.
     */
    public static final String NOT_IMPLEMENTED_I4 = "2147483647";
    /**
     * Written to RecordMedium and WriteStatus in every GetMediaInfo reply.
     */
    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    /**
     * Single-cast source for play state, duration and position, read only while allow is set.
     */
    private IReverseControl reverseControl;
    private IActionListener deviceListener;
    private IPreemptListener preemptListener;
    /**
     * Multiple-cast counterpart, keyed by client id. When it is null, Pause, Seek, SetVolume,
     * GetMediaInfo and GetTransportInfo fall back to their single-cast branch even with
     * isMultipleCast set.
     */
    private IMultipleReverseControl multipleReverseControl;
    /**
     * Receives onCast(1, info) when a multiple-cast URI is accepted, played or stopped. When it is
     * null, the multiple-cast branch of handlePlay does nothing and handleStop leaves the cast map
     * untouched.
     */
    private IServerListener serverListener;
    /**
     * Set by notifyPreempt once a cast is allowed; a rejected request leaves it, like the owner.
     * In single-cast mode it gates every callback to deviceListener and reverseControl.
     */
    private boolean allow;
    /**
     * The last SetAVTransportURI action with a URI that was not rejected. Its host decides which
     * other actions pass in single-cast mode, and null here lets none of them through.
     */
    private Action currentSetURIAction;
    /**
     * The value currentSetURIAction held before the latest SetAVTransportURI, put back when that
     * request is rejected.
     */
    private Action previousSetURIAction;
    /**
     * URI of the last accepted cast after StringUtil.filterSpecChinese. initCastInfo reads it, so
     * handleSetAVTransportURI assigns it first.
     */
    private String currentURI;

    /**
     * Keyed by the client id from getClientId, not by host. It is filled on notifyPreempt(true)
     * and read by GetPositionInfo, GetMediaInfo and GetTransportInfo, so entries exist in
     * single-cast mode too.
     */
    private HashMap<String, MultipleUrlData> multipleURI = new HashMap<>();
    /**
     * Host of the last accepted SetAVTransportURI. Single-cast Pause, Stop, Seek, SetVolume and
     * GetTransportInfo compare against it, and because it starts empty, no non-empty host matches
     * before the first accepted cast.
     */
    private String currentRequestHostAddress = "";
    private boolean isMultipleCast = false;
    /**
     * Maps an ip with its slashes removed to its generated client id. Entries are never removed
     * here, so an ip keeps the same id for the life of this object.
     */
    private Map<String, String> multipleCastMap = new HashMap<>();
    /**
     * Keyed by the host address exactly as getRequestHostAddress returns it. In multiple-cast
     * mode, a host's key being present is what lets its actions pass actionControlReceived.
     */
    private Map<String, CastInfo> multipleCastInfo = new ConcurrentHashMap<>();
    /**
     * Created in start and destroyed and set to null in stop, so SetAVTransportURI and Play skip
     * the default-play logic outside that window.
     */
    ConcurrentSubject<Action> mPlaySubject;

    private boolean mServiceStarted = false;

    /**
     * The Device constructor reads the description from MediaRenderer.xml in the app's files
     * directory. The UDN gets a uuid: prefix and the lease time is set to 60 before the listeners
     * and the initial state variables are set up.
     */
    public SinkDevice(Context context) throws InvalidDescriptionException {
        super(context.getFilesDir().getAbsolutePath() + "/MediaRenderer.xml");
        UPnP.setEnable(9);
        String deviceUDN = Utils.getDeviceUDN(context);
        this.setUDN("uuid:" + deviceUDN);
        setLeaseTime(60);
        this.context = context;
        initListener();
        initStateVariable();
    }

    public void setDeviceName(String deviceName) {
        setFriendlyName(deviceName);
    }

    public void setReverseControl(IReverseControl listener) {
        reverseControl = listener;
    }

    public void setDeviceListener(IActionListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    public void setPreemptListener(IPreemptListener preemptListener) {
        this.preemptListener = preemptListener;
    }

    public void setMultipleCast(boolean multipleCast) {
        isMultipleCast = multipleCast;
    }

    public void setMultipleReverseControl(IMultipleReverseControl multipleListener) {
        multipleReverseControl = multipleListener;
    }

    public void setServerListener(IServerListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * Answers the onPreempt call raised by SetAVTransportURI. With allow true, the pending
     * currentSetURIAction becomes a MultipleUrlData stored under its client id. With allow false,
     * the previous action is restored, the matching host's cast is reported stopped in
     * multiple-cast mode, and a STOPPED event is queued.
     */
    public void notifyPreempt(boolean allow, ClientInfo clientInfo) {
        Logger.d(TAG, "notifyPreempt, allow:" + allow + ", clientInfo:" + clientInfo);
        if (allow) {
            this.allow = true;
            Logger.i(TAG, "notifyPreempt, handleSetAVTransportURI");
            MultipleUrlData urlData = handleSetAVTransportURI();
            // Null only when no SetAVTransportURI is pending, so getClientId is never reached with
            // a null action.
            if (urlData != null) {
                multipleURI.put(getClientId(currentSetURIAction), urlData);
            }
        } else {
            currentSetURIAction = previousSetURIAction;
            if (isMultipleCast) {
                // Stop the first cast whose host matches the rejected client
                for (Map.Entry<String, CastInfo> entry : multipleCastInfo.entrySet()) {
                    Logger.i(TAG, "notifyPreempt, key:" + entry.getKey() +
                            ", ip:" + clientInfo.ip);
                    // The key must equal the ip. Only the first match is handled.
                    if (entry.getKey().equals(clientInfo.ip)) {
                        String key = entry.getKey();
                        CastInfo stopInfo = entry.getValue();
                        if (serverListener != null) {
                            Logger.w(TAG, "notifyPreempt, infoType:" +
                                    stopInfo.infoType);
                            // Uses StopInfo(1, 101), where a client-sent Stop in handleStop uses
                            // StopInfo(1, 102).
                            stopInfo.infoType = 102;
                            stopInfo.stopInfo = new CastInfo.StopInfo(1, 101);
                            Logger.i(TAG, "notifyPreempt, onCast stop:" + stopInfo);
                            serverListener.onCast(1, stopInfo);
                            // The entry is removed only when serverListener is set. Without one,
                            // the entry stays and the loop still ends at the first match.
                            multipleCastInfo.remove(key);
                        }
                        break;
                    }
                }
            }
            Logger.i(TAG, "notifyPreempt, send to stop");
            // Queued on every rejection, in both modes.
            setState("STOPPED");
        }
    }

    /**
     * Seeds the AVTransport variables with a stopped transport, status OK, speed 1 and track 0
     * before any cast arrives. LastChange starts empty until sendEvent fills it.
     */
    private void initStateVariable() {
        getService(AVT).getStateVariable("LastChange").setValue("");
        getService(AVT).getStateVariable("TransportState").setValue("STOPPED");
        getService(AVT).getStateVariable("TransportStatus").setValue("OK");
        getService(AVT).getStateVariable("TransportPlaySpeed").setValue("1");
        getService(AVT).getStateVariable("CurrentTrack").setValue("0");
    }


    private void initListener() {
        setActionListener(this);
        setQueryListener(this);
    }

    @Override
    public boolean start() {
        // A fresh subject is created on each start, because stop destroys the previous one.
        mPlaySubject = new ConcurrentSubject<>();
        mServiceStarted = true;
        Logger.d(TAG, "start()");
        return super.start();
    }

    @Override
    public boolean stop() {
        mServiceStarted = false;
        Logger.d(TAG, "stop()");
        // The subject is destroyed only after the device stops and is then set to null, which the
        // null checks in handleAction rely on.
        boolean ret = super.stop();
        if (mPlaySubject != null) {
            mPlaySubject.destroy();
            mPlaySubject = null;
        }
        return ret;
    }

    @Override
    public boolean actionControlReceived(Action action) {
        String actionName = action.getName();
        Logger.d(TAG, "actionControlReceived Received: " + actionName);
        if (!actionName.equals("SetAVTransportURI") && !actionName.equals("GetProtocolInfo")
                && !actionName.equals("Play")) {
            String hostAddress = getRequestHostAddress(action);
            if (!isMultipleCast) {
                // With no current URI action, getRequestHostAddress yields null, so every request
                // that carries a host is filtered until a SetAVTransportURI is stored again.
                if (!TextUtils.equals(getRequestHostAddress(currentSetURIAction), hostAddress)) {
                    return true;
                }
            } else {
                if (!multipleCastInfo.containsKey(hostAddress)) {
                    return true;
                }
            }
        }
        Logger.d(TAG, "actionControlReceived pass: " + actionName);
        return handleAction(action);
    }

    @Override
    public boolean queryControlReceived(StateVariable stateVar) {
        // Every queried variable is marked for eventing, and the query is answered with true.
        stateVar.setSendEvents(true);
        return true;
    }

    /**
     * Synchronized with handleStop because it also runs from the play subject's timeout callback,
     * not only from the action path. Speed defaults to 1: a Speed of "2" gives 2.0, while an empty
     * or unparsable value such as "1/2" keeps 1.0.
     */
    synchronized void handlePlay(Action action) {
        String speedValue = action.getArgumentValue("Speed");
        float speed = 1f;
        try {
            if (!TextUtils.isEmpty(speedValue)) {
                speed = Float.valueOf(speedValue);
            }
        } catch (NumberFormatException ignored) {
        }
        if (isMultipleCast) {
            Logger.d(TAG, "handlePlay, multiple Play clientId:" + getClientId(action) +
                    ",speed:" + speed);
            if (serverListener != null) {
                String hostAddress = getRequestHostAddress(action);
                if (!TextUtils.isEmpty(hostAddress) && multipleCastInfo.containsKey(hostAddress)) {
                    CastInfo cur_info = multipleCastInfo.get(hostAddress);
                    Logger.d(TAG, "handlePlay, current play state:" + cur_info.infoType);
                    // Plays only from infoType 100 (set by initCastInfo), 107 (set by Pause) or
                    // 101 (set here). A cast marked 102 by a stop is ignored.
                    if (cur_info.infoType == 100
                            || cur_info.infoType == 107
                            || cur_info.infoType == 101) {
                        cur_info.infoType = 101;
                        serverListener.onCast(1, cur_info);
                        Logger.d(TAG, "handlePlay, onCast:" + cur_info + ",multipleCastInfo:" +
                                multipleCastInfo);
                        // onPlay is reached only inside the serverListener branch, so with no
                        // serverListener nothing is forwarded.
                        if (multipleReverseControl != null) {
                            multipleReverseControl.onPlay(getClientId(action), speed);
                        }
                    }
                }
            }
        } else {
            // No host check is made here, and actionControlReceived lets Play through from any
            // host, so in single-cast mode allow is the only gate.
            if (deviceListener != null && allow) {
                deviceListener.onPlay(speed);
                Logger.i(TAG, "onPlay speedValue:" + speed);
                Dispatcher.getInstance().printThreadPool("sink", "BDDLNA actionListener onPlay");
            }
        }
    }

    /**
     * In multiple-cast mode, a cast at 101 is dropped from both maps while a cast in any other
     * state keeps its entries; either way the CastInfo is marked 102 and reported. onStop goes to
     * multipleReverseControl even when the host had no CastInfo. In single-cast mode only the
     * accepted host can stop, and the stop clears currentSetURIAction, so later filtered actions
     * from any host are dropped until a new URI arrives.
     */
    private synchronized void handleStop(Action action) {
        Logger.i(TAG, "handleStop:" + action.getName());
        if (isMultipleCast) {
            if (serverListener != null) {
                String hostAddress = getRequestHostAddress(action);
                if (!TextUtils.isEmpty(hostAddress) && multipleCastInfo.containsKey(hostAddress)) {
                    CastInfo stopInfo = multipleCastInfo.get(hostAddress);
                    if (stopInfo.infoType == 101) {
                        multipleCastInfo.remove(hostAddress);
                        multipleURI.remove(getClientId(action));
                    } else {
                        Logger.i(TAG, "actionStop, infoType:" +
                                stopInfo.infoType);
                    }
                    stopInfo.infoType = 102;
                    stopInfo.stopInfo = new CastInfo.StopInfo(1, 102);
                    serverListener.onCast(1, stopInfo);
                    Logger.i(TAG, "server stop cast info:" + stopInfo + ",multipleCastInfo:" +
                            multipleCastInfo);
                }
            }
            if (multipleReverseControl != null) {
                Logger.d(TAG, "multiple stop clientId:" + getClientId(action));
                multipleReverseControl.onStop(getClientId(action));
            }
        } else {
            if (deviceListener != null && allow) {
                if (!isCurrentRequestHostAddress(action)) {
                    return;
                }
                setState("STOPPED");
                deviceListener.onStop();
                Logger.i(TAG, "onStop");
                currentSetURIAction = null;
                multipleURI.remove(getClientId(action));
            }
        }
    }

    // Plays the given action by default if no Play arrives before the timeout
    private void subscribePlayEvent(Action action, boolean needTimeout) {
        // When needTimeout is set, the observer is added to the subject returned by setTimeout
        // rather than to mPlaySubject directly.
        Logger.d(TAG, "subscribePlayEvent, needTimeout:" + needTimeout);
        Subject<Action> subject = mPlaySubject;
        if (needTimeout) {
            subject = mPlaySubject.setTimeout(2 * 1000, TimeUnit.MILLISECONDS);
        }
        subject.addObserver(new Observer<Action>() {
            @Override
            public void call(Action action) {
                // Here action is the notified one, and only a Play disposes the subject.
                if (action.getName().equals("Play")) {
                    Logger.d(TAG, "revieve play, no need handle it");
                    mPlaySubject.dispose();
                }
            }

            @Override
            public void exception(Exception e) {
                if (e instanceof TimeoutException) {
                    Logger.d(TAG, "timeout, after seturl, default play it");
                    // Uses the outer SetAVTransportURI action, so the host, the client id and the
                    // Speed lookup all come from that request.
                    handlePlay(action);
                }
            }
        });
    }

    /**
     * Dispatches on the action name and fills output arguments for query actions. It returns false
     * only for a null action or for a SetAVTransportURI with an empty CurrentURI. Every other path
     * returns true, including unknown names and early host rejections.
     */
    private boolean handleAction(Action action) {
        if (action == null) {
            return false;
        }
        String actionName = action.getName();
        Logger.d(TAG, "handleAction action:" + actionName);

        // Computed for every action, which creates and caches a client id for a new ip even when
        // the chosen branch ignores it.
        String clientId = getClientId(action);
        switch (actionName) {
            case "SetAVTransportURI":
                // Assigned after the empty-URI check, so a request with an empty CurrentURI does
                // not change which host the single-cast filter accepts.
                if (TextUtils.isEmpty(action.getArgumentValue("CurrentURI"))) {
                    return false;
                }
                previousSetURIAction = currentSetURIAction;
                currentSetURIAction = action;
                // Nothing is recorded or announced here. The URI takes effect only when
                // notifyPreempt(true) later runs handleSetAVTransportURI, and a rejection restores
                // previousSetURIAction.
                if (preemptListener != null) {
                    ClientInfo clientInfo = new ClientInfo();
                    String hostAddress = getRequestHostAddress(action);
                    if (!TextUtils.isEmpty(hostAddress)) {
                        clientInfo.ip = hostAddress;
                    }
                    preemptListener.onPreempt(clientInfo);
                }
                // Earlier observers are cleared and the subject disposed before the default-play
                // observer for this action is added.
                if (mPlaySubject != null) {
                    mPlaySubject.clearObservers();
                    mPlaySubject.dispose();
                    subscribePlayEvent(action, true);
                }
                break;
            case "Play":
                if (mPlaySubject != null) {
                    // Notified before handlePlay so that the pending default-play observer sees
                    // this Play.
                    mPlaySubject.notifyObserver(action);
                }
                handlePlay(action);
                // A null state queues TRANSITIONING rather than PLAYING.
                setState(null);
                break;
            case "Pause":
                // The cast is marked 107 so that a later Play passes the state check in
                // handlePlay. onPause is forwarded even when the host has no CastInfo.
                if (isMultipleCast && multipleReverseControl != null) {
                    Logger.d(TAG, "multiple pause clientId:" + clientId);
                    String hostAddress = getRequestHostAddress(action);
                    if (!TextUtils.isEmpty(hostAddress) && multipleCastInfo.containsKey(hostAddress)) {
                        CastInfo cur_info = multipleCastInfo.get(hostAddress);
                        cur_info.infoType = 107;
                        Logger.d(TAG, "pause, set castinfo state to paused:" + cur_info.infoType);
                    }
                    multipleReverseControl.onPause(clientId);
                } else {
                    if (deviceListener != null && allow) {
                        if (!isCurrentRequestHostAddress(action)) {
                            // Returns before the final PAUSED_PLAYBACK event, so a request from a
                            // host that does not match queues nothing.
                            return true;
                        }
                        setState("PAUSED_PLAYBACK");
                        deviceListener.onPause();
                        Logger.i(TAG, "onPause");
                    }
                }
                // Reached in every other case, including when no listener is set or allow is
                // false.
                setState("PAUSED_PLAYBACK");
                break;
            case "Stop":
                handleStop(action);
                break;
            case "Seek":
                // Unit is only logged. Target is always converted with Utils.changeToTimestamp and
                // passed with a second argument of 0.
                String unit = action.getArgumentValue("Unit");
                String target = action.getArgumentValue("Target");
                Logger.i(TAG, "Seek unit:" + unit + ", target:" + target);
                Logger.d(TAG, "deviceListener:" + deviceListener);
                if (isMultipleCast && multipleReverseControl != null) {
                    Logger.d(TAG, "multipl seek clientId:" + clientId + ",position:" +
                            Utils.changeToTimestamp(target));
                    multipleReverseControl.onSeek(clientId, Utils.changeToTimestamp(target), 0);
                } else {
                    if (deviceListener != null && allow) {
                        if (!isCurrentRequestHostAddress(action)) {
                            return true;
                        }
                        deviceListener.onSeek(Utils.changeToTimestamp(target), 0);
                    }
                }
                break;
            case "GetPositionInfo":
                String duration = "";
                String relTime = "";
                // Fetched before the mode check. It supplies TrackURI and TrackMetaData only while
                // isBackTrackURI is still true.
                MultipleUrlData multipleUrlData = multipleURI.get(clientId);
                if (isMultipleCast && multipleReverseControl != null) {
                    duration = Utils.changeToTime(multipleReverseControl.getDuration(clientId));
                    relTime = Utils.changeToTime(multipleReverseControl.getCurrentPosition(clientId));
                } else if (!isMultipleCast) {
                    if (reverseControl != null && allow) {
                        duration = Utils.changeToTime(reverseControl.getDuration());
                        relTime = Utils.changeToTime(reverseControl.getCurrentPosition());
                    }
                }
                Logger.d(TAG, "get position info clientId:" + clientId);
                // Still empty when no controller was consulted: single-cast without allow or
                // reverseControl, or multiple-cast without multipleReverseControl. In that case no
                // output argument is written.
                if (TextUtils.isEmpty(duration)) {
                    return true;
                }
                action.setArgumentValue("TrackDuration", duration);
                action.getArgument("RelTime").setValue(relTime);
                // AbsTime repeats RelTime, Track is 0 and both counts report NOT_IMPLEMENTED_I4.
                action.getArgument("AbsTime").setValue(relTime);
                action.getArgument("Track").setValue("0");
                action.getArgument("RelCount").setValue(NOT_IMPLEMENTED_I4);
                action.getArgument("AbsCount").setValue(NOT_IMPLEMENTED_I4);
                if (multipleUrlData != null && multipleUrlData.isBackTrackURI) {
                    action.setArgumentValue("TrackURI", multipleUrlData.url);
                    action.getArgument("TrackMetaData").setValue(multipleUrlData.urlMetaInfo);
                }
                Logger.i(TAG, "GetPositionInfo duration:" + duration + ", relTime:" + relTime);
                break;
            case "GetMediaInfo":
                // The URI fields come from the client's stored record in either mode.
                // MediaDuration is left unset when no controller is available.
                MultipleUrlData mMultipleUrlData = multipleURI.get(clientId);
                if (isMultipleCast && multipleReverseControl != null) {
                    action.setArgumentValue("MediaDuration", Utils.changeToTime(multipleReverseControl.getDuration(clientId)));
                } else {
                    if (allow && reverseControl != null) {
                        action.setArgumentValue("MediaDuration", Utils.changeToTime(reverseControl.getDuration()));
                    }
                }
                if (mMultipleUrlData != null) {
                    action.setArgumentValue("CurrentURI", mMultipleUrlData.url);
                    action.setArgumentValue("InstanceID", mMultipleUrlData.instanceID);
                    action.setArgumentValue("CurrentURIMetaData", mMultipleUrlData.urlMetaInfo);
                }
                action.setArgumentValue("RecordMedium", NOT_IMPLEMENTED);
                action.setArgumentValue("WriteStatus", NOT_IMPLEMENTED);
                break;
            case "GetProtocolInfo":
                // A fixed Sink list of http-get entries for image, video and audio MIME types. It
                // does not depend on the mode or on allow, and actionControlReceived lets any host
                // request it.
                action.getArgument("Sink").setValue("http-get:*:image/x-ycbcr-yuv420:*,http-get:*:image/x-xpixmap:*," +
                        "http-get:*:image/x-xfig:*,http-get:*:image/x-xbm:*,http-get:*:image/x-xbitmap:*," +
                        "http-get:*:image/x-wmf:*,http-get:*:image/x-windows-bmp:*,http-get:*:image/x-rgb:*," +
                        "http-get:*:image/x-quicktime:*,http-get:*:image/x-psd:*,http-get:*:image/x-portable-pixmap:*," +
                        "http-get:*:image/x-portable-graymap:*,http-get:*:image/x-portable-bitmap:*," +
                        "http-get:*:image/x-portable-anymap:*,http-get:*:image/x-png:*,http-get:*:image/x-pict:*," +
                        "http-get:*:image/x-photoshop:*,http-get:*:image/x-pcx:*,http-get:*:image/x-ms-bmp:*," +
                        "http-get:*:image/x-jg:*,http-get:*:image/x-icon:*,http-get:*:image/xicon:*," +
                        "http-get:*:image/x-ico:*,http-get:*:image/x-guffaw:*,http-get:*:image/x-eps:*," +
                        "http-get:*:image/x-emf:*,http-get:*:image/x.djvu:*,http-get:*:image/x-djvu:*," +
                        "http-get:*:image/x-dcraw:*,http-get:*:image/x-citrix-pjpeg:*,http-get:*:image/x-bmp:*," +
                        "http-get:*:image/x-bitmap:*,http-get:*:image/vnd.wap.wbmp:*,http-get:*:image/vnd.ms-photo:*," +
                        "http-get:*:image/vnd.ms-modi:*,http-get:*:image/vnd.microsoft.icon:*,http-get:*:image/vnd.dxf:*," +
                        "http-get:*:image/vnd.dwg:*,http-get:*:image/vnd.djvu:*,http-get:*:image/vnd.adobe.photoshop:*," +
                        "http-get:*:image/tiff:*,http-get:*:image/svg+xml:*,http-get:*:image/png:*," +
                        "http-get:*:image/pjpeg:*,http-get:*:image/pict:*,http-get:*:image/pdf:*," +
                        "http-get:*:image/jpg:*,http-get:*:image/jpeg-cmyk:*,http-get:*:image/jpeg:*," +
                        "http-get:*:image/jp2:*,http-get:*:image/icon:*,http-get:*:image/ico:*," +
                        "http-get:*:image/GIF:*,http-get:*:image/gif:*,http-get:*:image/fits:*," +
                        "http-get:*:image/cur:*,http-get:*:image/bmp:*,http-get:*:image/bitmap:*," +
                        "http-get:*:application/x-shockwave-flash:*," +
                        "http-get:*:video/m3u8:*,http-get:*:video/ogm:*,http-get:*:video/hlv:*," +
                        "http-get:*:video/wtv:*,http-get:*:video/x-rmvb:*,http-get:*:video/rmvb:*," +
                        "http-get:*:video/x-rm:*,http-get:*:video/rm:*,http-get:*:video/x-nerodigital-ps:*," +
                        "http-get:*:video/wt:*,http-get:*:video/x-matroska:*,http-get:*:video/mkv:*," +
                        "http-get:*:video/x-mkv:*,http-get:*:video/x-xvid:*,http-get:*:video/xvid:*," +
                        "http-get:*:video/x-divx:*,http-get:*:video/divx:*,http-get:*:video/x-motion-jpeg:*," +
                        "http-get:*:video/x-swf:*,http-get:*:video/x-sgi-movie:*,http-get:*:video/x-pn-realvideo:*," +
                        "http-get:*:video/x-pn-realaudio:*,http-get:*:video/MP2T:*,http-get:*:video/mpeg2:*," +
                        "http-get:*:video/x-mp4:*,http-get:*:video/x-m4v:*,http-get:*:video/x-flv:*," +
                        "http-get:*:video/x-dv:*,http-get:*:video/wmv:*,http-get:*:video/webm:*," +
                        "http-get:*:video/vnd.objectvideo:*,http-get:*:video/unknown:*,http-get:*:video/swf:*," +
                        "http-get:*:video/quicktime:*,http-get:*:video/mpg4:*,http-get:*:video/mpeg3:*," +
                        "http-get:*:video/mp4v-es:*,http-get:*:video/mp4:*,http-get:*:video/m4v:*," +
                        "http-get:*:video/flv:*,http-get:*:video/f4v:*,http-get:*:video/avi:*," +
                        "http-get:*:video/asx:*,http-get:*:video/3gpp2:*,http-get:*:video/3gpp:*," +
                        "http-get:*:video/ape:*,http-get:*:video/aiff:*,http-get:*:video/ra:*," +
                        "http-get:*:video/flac:*,http-get:*:video/ac3:*,http-get:*:video/aac:*," +
                        "http-get:*:video/ogg:*,http-get:*:video/m4a:*,http-get:*:video/wav:*," +
                        "http-get:*:video/asf:*,http-get:*:video/wma:*,http-get:*:video/mp3:*," +
                        "http-get:*:audio/ape:*,http-get:*:audio/x-asf-pf:*,http-get:*:audio/wma:*," +
                        "http-get:*:audio/x-wav:*,http-get:*:audio/vorbis:*,http-get:*:audio/x-scpls:*," +
                        "http-get:*:audio/x-ra:*,http-get:*:audio/ra:*,http-get:*:audio/x-realaudio:*," +
                        "http-get:*:audio/x-pn-realaudio-plugin:*,http-get:*:audio/x-pn-realaudio:*," +
                        "http-get:*:audio/x-ms-wma:*,http-get:*:audio/x-ms-wax:*,http-get:*:audio/x-mpeg-url:*," +
                        "http-get:*:audio/x-mpeg3:*,http-get:*:audio/x-mp3:*,http-get:*:audio/x-midi:*," +
                        "http-get:*:audio/x-m4a:*,http-get:*:audio/x-flac:*,http-get:*:audio/flac:*," +
                        "http-get:*:audio/x-ac3:*,http-get:*:audio/ac3:*,http-get:*:audio/x-aac:*," +
                        "http-get:*:audio/aac:*,http-get:*:audio/x-aiff:*,http-get:*:audio/wave:*," +
                        "http-get:*:audio/wav:*,http-get:*:audio/vnd.rn-realaudio:*,http-get:*:audio/vnd.qcelp:*," +
                        "http-get:*:audio/vnd.dlna.adts:*,http-get:*:audio/unknown:*,http-get:*:audio/playlist:*," +
                        "http-get:*:audio/x-ogg:*,http-get:*:audio/ogg:*,http-get:*:audio/mpg:*," +
                        "http-get:*:audio/mpeg-url:*,http-get:*:audio/mpeg3:*,http-get:*:audio/mpeg2:*," +
                        "http-get:*:audio/x-mpeg:*,http-get:*:audio/mpeg:*,http-get:*:audio/mp4a-latm:*," +
                        "http-get:*:audio/mp4:*,http-get:*:audio/mp3:*,http-get:*:audio/mp2:*," +
                        "http-get:*:audio/mp1:*,http-get:*:audio/x-dts:*,http-get:*:audio/midi:*," +
                        "http-get:*:audio/mid:*,http-get:*:audio/m4a:*,http-get:*:audio/x-atrac3:*," +
                        "http-get:*:audio/basic:*,http-get:*:audio/asf:*");
                break;
            case "GetTransportInfo":
                // STOPPED is reported unless a controller supplies a state. That is the
                // multiple-cast controller by client id, or in single-cast mode only for the
                // accepted host with allow set.
                String state = "STOPPED";
                if (isMultipleCast && multipleReverseControl != null) {
                    state = multipleReverseControl.getPlayState(clientId);
                } else {
                    if (isCurrentRequestHostAddress(action) && allow && reverseControl != null) {
                        state = reverseControl.getPlayState();
                    }
                }
                // Report PLAYING for a short while after a new URI was set
                MultipleUrlData urlData = multipleURI.get(clientId);
                if (urlData != null) {
                    // Example: a URI accepted at time t and a query at t+3000 ms give PLAYING,
                    // whatever the controller says; at t+5000 ms the controller's state stands.
                    // The record is per client id and is refreshed only by a new accepted URI.
                    if (System.currentTimeMillis() - urlData.setAvtTime < 4 * 1000) {
                        state = "PLAYING";
                    }
                }
                Logger.i(TAG, "CurrentTransportStatus: " + state);
                action.getArgument("CurrentTransportState").setValue(state);
                Argument stateArgument = action.getArgument("CurrentTransportStatus");
                // Status and speed are copied from their related state variables only when the
                // action declares those arguments. CurrentTransportState is written without a null
                // check.
                if (stateArgument != null) {
                    String stateVariableValue = stateArgument.getRelatedStateVariable().getValue();
                    action.getArgument("CurrentTransportStatus").setValue(stateVariableValue);
                }
                Argument speedArgument = action.getArgument("CurrentSpeed");
                if (speedArgument != null) {
                    String speedVariableValue = speedArgument.getRelatedStateVariable().getValue();
                    action.getArgument("CurrentSpeed").setValue(speedVariableValue);
                }
                break;
            case "SetVolume":
                // The volume is forwarded as received, with no range check here.
                int desiredVolume = action.getArgumentIntegerValue("DesiredVolume");
                Logger.d(TAG, "receive action SetVolume value:" + desiredVolume);
                if (isMultipleCast && multipleReverseControl != null) {
                    Logger.d(TAG, "multiple set volume clientId:" + clientId + ","
                            + "desiredVolume:" + desiredVolume);
                    multipleReverseControl.onVolume(clientId, desiredVolume);
                } else {
                    if (deviceListener != null && allow) {
                        if (!isCurrentRequestHostAddress(action)) {
                            return true;
                        }
                        deviceListener.onVolume(desiredVolume);
                    }
                }
                Logger.i(TAG, "onVolume desiredVolume:" + desiredVolume);
                break;
            case "GetVolume":
                if (isMultipleCast) {
                    // A result of -1 from the controller, or no controller at all, means the
                    // system music-stream volume is reported instead.
                    int multipleVolume = -1;
                    if (multipleReverseControl != null) {
                        multipleVolume = multipleReverseControl.getVolume(clientId);
                    }
                    if (multipleVolume == -1) {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Gives an integer percentage of the music stream: 7 of 15 gives 700 / 15
                        // = 46. The division relies on getStreamMaxVolume returning a positive
                        // maximum.
                        int value = curVolume * 100 / maxVolume;
                        Logger.d(TAG, "receive action GetVolume value:" + value);
                        action.getArgument("CurrentVolume").setValue(value);
                        Logger.i(TAG, "getVolume CurrentVolume:" + value);
                    } else {
                        Logger.i(TAG, "getVolume else CurrentVolume:" + multipleVolume);
                        action.getArgument("CurrentVolume").setValue(multipleVolume);
                    }
                } else {
                    // In single-cast mode the system volume is reported only once allow is set;
                    // otherwise CurrentVolume is not written.
                    if (allow) {
                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int value = curVolume * 100 / maxVolume;
                        Logger.i(TAG, "receive action GetVolume value:" + value);
                        action.getArgument("CurrentVolume").setValue(value);
                    }
                }
                break;
            case "GetVolumeDBRange":
                // Accepted with no output values, like any name that matches no case.
                break;
        }
        return true;
    }

    /**
     * Turns the pending currentSetURIAction into a stored record and announces the cast. It also
     * fixes currentRequestHostAddress, the host that single-cast checks compare against, and
     * stamps setAvtTime for the four-second PLAYING window in GetTransportInfo. Returns null when
     * no action is pending.
     */
    private MultipleUrlData handleSetAVTransportURI() {
        if (currentSetURIAction == null) {
            Logger.w(TAG, "SetAVTransportURI, currentSetURIAction is null");
            return null;
        }
        MultipleUrlData multipleUrlData = new MultipleUrlData();
        setCurrentRequestHostAddress(currentSetURIAction);
        int instanceID = currentSetURIAction.getArgumentIntegerValue("InstanceID");
        String currentURIOrigin = StringUtil.filterSpecChinese(currentSetURIAction.getArgumentValue("CurrentURI"));
        // Assigned before initCastInfo, which reads currentURI for the CastInfo url.
        currentURI = currentURIOrigin;
        String currentMetaData = currentSetURIAction.getArgumentValue("CurrentURIMetaData");
        multipleUrlData.instanceID = instanceID;
        multipleUrlData.url = currentURI;
        multipleUrlData.urlMetaInfo = currentMetaData;
        multipleUrlData.setAvtTime = System.currentTimeMillis();
        CastInfo castInfo = initCastInfo(currentMetaData);
        String hostAddress = getRequestHostAddress(currentSetURIAction);
        // Multiple-cast mode with a server listener stores the CastInfo under the host, which
        // admits that host's later actions. Otherwise, including multiple-cast mode without a
        // server listener, the device listener is told instead.
        if (isMultipleCast && serverListener != null) {
            Logger.d(TAG, "SetAVTransportURI for serverListener castInfo:" + castInfo);
            serverListener.onCast(1, castInfo);
            multipleCastInfo.put(hostAddress, castInfo);
        } else if (deviceListener != null) {
            Logger.i(TAG, "SetAVTransportURI for deviceListener castInfo:" + castInfo);
            deviceListener.onSetUrlSuccess(castInfo);
        }
        // String.matches requires the whole URI to fit the pattern. A matching URI in
        // multiple-cast mode is then not echoed back as TrackURI by GetPositionInfo.
        if (isMultipleCast && currentURI.matches("htt.*?/upgcxcode/.*")) {
            multipleUrlData.isBackTrackURI = false;
        }
        return multipleUrlData;
    }

    /**
     * Builds the CastInfo from currentURI and currentSetURIAction, so both must be set first. The
     * defaults (mimeType 102, infoType 100, connectID "others_" plus the client id) remain when
     * the metadata does not parse or has no upnp:class, and then title, artist and client name are
     * left unset as well.
     */
    private CastInfo initCastInfo(String urlMetaData) {
        CastInfo castInfo = new CastInfo();
        castInfo.castType = 1;
        castInfo.mimeType = 102;
        castInfo.url = currentURI;
        castInfo.startPosition = 0L;
        castInfo.handleInside = false;
        castInfo.protocol = 1;
        castInfo.clientID = getClientId(currentSetURIAction);
        castInfo.infoType = 100;
        castInfo.connectID = "others_" + castInfo.clientID;

        DIDL didl = DIDLParse.parse(urlMetaData);
        if (didl == null) {
            Logger.w(TAG, "didl is null");
            return castInfo;
        }
        String type = didl.upnpClass;
        Logger.d(TAG, " CurrentURI:" + currentURI + ", CurrentURIMetaData:" + urlMetaData +
                ", type:" + type);
        if (type == null) {
            Logger.w(TAG, "multipleSetAVTransportURI, type is null");
            return castInfo;
        }
        // Example: a upnp:class of object.item.audioItem.musicTrack starts with AUDIO and gives
        // 101, while a class matching no prefix, such as object.container, keeps 102.
        int mimeType = 102;
        if (type.startsWith(IMAGE)) {
            mimeType = 103;
        } else if (type.startsWith(AUDIO)) {
            mimeType = 101;
        } else if (type.startsWith(VIDEO)) {
            mimeType = 102;
        } else if (type.startsWith(ARTICLE)) {
            mimeType = 104;
        }
        castInfo.mediaTitle = didl.dcTitle;
        castInfo.mediaAlbum = didl.album;
        castInfo.mediaArtist = didl.mediaArtist;
        castInfo.mediaAlbumUrl = didl.albumArtURI;
        castInfo.mimeType = mimeType;
        // The DIDL connect id replaces the default only when it starts with byteCast.
        if (!TextUtils.isEmpty(didl.connectId) && didl.connectId.startsWith("byteCast")) {
            castInfo.connectID = didl.connectId;
        }
        if (!TextUtils.isEmpty(getFriendlyName())) {
            ClientInfo cli = new ClientInfo();
            cli.name = getFriendlyName();
            castInfo.clientInfo = cli;
        }
        return castInfo;
    }

    /**
     * Per-client record of the last accepted URI, its metadata, its instance id and the time it
     * was accepted. isBackTrackURI starts true and is cleared only for matching URIs in
     * multiple-cast mode.
     */
    static class MultipleUrlData {
        int instanceID;
        String url;
        String urlMetaInfo;
        long setAvtTime;
        boolean isBackTrackURI = true;
    }

    public void setState(String state) {
        sendEvent("TransportState", state == null ? "TRANSITIONING" : state);
    }

    /**
     * The write is handed to Dispatcher.enqueue rather than run inline, and it replaces the whole
     * LastChange value, always for instance 0 with TransportStatus OK. For example,
     * setState("STOPPED") yields <Event><InstanceID val="0"><TransportStatus
     * val="OK"/><TransportState val="STOPPED" /></InstanceID></Event>.
     */
    public void sendEvent(String state, String value) {
        Logger.d(TAG, "send event name:" + state + ", value:" + value);
        Dispatcher.getInstance().enqueue(() -> {
            StateVariable variable = getService(AVT).getStateVariable("LastChange");
            variable.setSendEvents(true);
            variable.setValue("<Event><InstanceID val=\"0\"><TransportStatus val=\"OK\"/><" + state + " val=\"" + value + "\" /></InstanceID></Event>");
        });
    }

    private String getRequestHostAddress(Action action) {
        if (action == null) {
            return null;
        }
        return action.getRequestHostAddress().split(":")[0];
    }

    private boolean isCurrentRequestHostAddress(Action action) {
        return TextUtils.equals(currentRequestHostAddress, getRequestHostAddress(action));
    }

    /**
     * An empty host leaves the previous value in place.
     */
    private void setCurrentRequestHostAddress(Action action) {
        String hostAddress = getRequestHostAddress(action);
        if (!TextUtils.isEmpty(hostAddress)) {
            currentRequestHostAddress = hostAddress;
        }
    }

    private String getClientId(Action action) {
        String ip = getRequestHostAddress(action).replace("/", "");
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        if (!multipleCastMap.containsKey(ip)) {
            String id = ip + "_" + MD5.hexdigest(ip + System.currentTimeMillis());
            Logger.d(TAG, "getClientId, ip:" + ip + ", clientId:" + id);
            multipleCastMap.put(ip, id);
        }
        return multipleCastMap.get(ip);
    }

    /**
     * Looks up multipleCastInfo, whose keys are request host addresses, by the given argument, and
     * returns null when it is absent.
     */
    public CastInfo getMultipleCastInfo(String clientID) {
        if (multipleCastInfo != null) {
            return multipleCastInfo.get(clientID);
        }
        return null;
    }
}
