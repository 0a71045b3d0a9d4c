/*
 * Exposes the DLNA sink API as a thin facade: each method forwards its arguments unchanged to one
 * DLNASinkImpl and returns whatever it returns. It holds no state of its own. Callers use it to
 * set the device name and manufacturer, register listeners and controls, start or stop the server,
 * and answer preemption through notifyPreempt.
 */
package com.zaltatro.dlna.sink.api;

import android.content.Context;

import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.dlna.sink.impl.DLNASinkImpl;
import com.zaltatro.dlna.sink.impl.IDLNASink;

public class DLNASink implements IDLNASink {


    /**
     * The single implementation that every call reaches. It is created in the constructor and
     * never reassigned, so all settings made on this object accumulate in that one instance.
     */
    private DLNASinkImpl impl;

    public DLNASink() {
        impl = new DLNASinkImpl();
    }

    /**
     * Passes the context and app key straight through; any checking happens in the implementation.
     */
    public void bindSdk(Context context, String appKey) {
        impl.bindSdk(context, appKey);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void startServer() {
        impl.startServer();
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void stopServer() {
        impl.stopServer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDeviceName(String param){
        impl.setDeviceName(param);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void setServerListener(IServerListener listener) {
        impl.setServerListener(listener);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void setReverseControl(IReverseControl control) {
        impl.setReverseControl(control);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void setActionListener(IActionListener listener) {
        impl.setActionListener(listener);
    }

    /**
     {@inheritDoc}
     */
    @Override
    public IActionControl getActionControl() {
        // Hands out the implementation's IActionControl object as is, not a wrapper.
        return impl.getActionControl();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPreemptListener(IPreemptListener listener){
        impl.setPreemptListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyPreempt(boolean accept, ClientInfo client){
        impl.notifyPreempt(accept, client);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMultipleCast(boolean param){
        // Only forwards the flag; how multiple casts behave is decided by the implementation.
        impl.setMultipleCast(param);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMultipleReverseControl(IMultipleReverseControl control){
        impl.setMultipleReverseControl(control);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setManufacturer(String param){
        impl.setManufacturer(param);
    }
}
