package com.zaltatro.dlna.sink.impl;

import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.dlna.sink.api.IActionControl;

/**
 * Operations of the DLNA sink as the wrapper calls them; DLNASink hands each to DLNASinkImpl.
 */
public interface IDLNASink {

    void startServer();

    void stopServer();

    void setDeviceName(String deviceName);

    void setServerListener(IServerListener listener);

    void setReverseControl(IReverseControl reverseControl);

    void setActionListener(IActionListener listener);

    IActionControl getActionControl();

    void setPreemptListener(IPreemptListener listener);

    /**
     * The answer to IPreemptListener.onPreempt: true lets the pending SetAVTransportURI through.
     */
    void notifyPreempt(boolean accept, ClientInfo clientInfo);

    void setMultipleCast(boolean isMultipleCast);

    void setMultipleReverseControl(IMultipleReverseControl multipleReverseControl);

    void setManufacturer(String manufacturer);
}
