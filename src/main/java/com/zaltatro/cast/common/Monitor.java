/*
 * Every helper ends in sendCustomEvent, which writes one info line through Logger. Events
 * therefore vanish from the log when the log level is above INFO, as after option 10058 with
 * false. The sink helpers fix the role to "sink", and the BDLink helpers join their arguments with
 * spaces under fixed event names.
 */
package com.zaltatro.cast.common;

import java.util.Map;

/**
 * Event tracking of the receivers. No event service is attached, so each event is written to the
 * log as one line: the role, the event name and its details.
 */
public class Monitor {
    private static final String TAG = "Monitor";

    public static void sendSinkEvent(String event, String detail) {
        sendCustomEvent("sink", event, detail);
    }

    public static void sendSinkEvent(String event, Map<String, String> params) {
        sendCustomEvent("sink", event, StringUtil.transMapToString(params));
    }

    public static void sendSinkEvent(String event, Map<String, String> metrics, Map<String, String> extra) {
        // Metrics and extra are each turned into a string and joined with one space.
        sendCustomEvent("sink", event, StringUtil.transMapToString(metrics) + " "
                + StringUtil.transMapToString(extra));
    }

    public static void sendCustomEvent(String role, String event, String detail) {
        Logger.i(TAG, role + " " + event + ": " + detail);
    }

    public static void sentBDLinkSinkSendMessageEvent(String serviceInfo, String message) {
        sendSinkEvent("BDLink_Sink_Send_Message", serviceInfo + " " + message);
    }

    public static void sentBDLinkSinkSendSuccessMessageEvent(String serviceInfo, String message) {
        sendSinkEvent("BDLink_Sink_Send_Message_Success", serviceInfo + " " + message);
    }

    public static void sentBDLinkSinkSendFailureMessageEvent(int code, String serviceInfo, String message) {
        // The failure code comes first in the detail line, before the service and message.
        sendSinkEvent("BDLink_Sink_Send_Message_Failure", code + " " + serviceInfo + " " + message);
    }

    public static void sentBDLinkSinkReceiveMessageEvent(String message) {
        sendSinkEvent("BDLink_Sink_Receive_Message", message);
    }

    public static void sentBDLinkSinkRegisterListEvent(String registerList) {
        sendSinkEvent("BDLink_Sink_Register_List", registerList);
    }
}
