package com.zaltatro.cast.linkcommon.cybergarage.upnp.control;

import com.zaltatro.cast.linkcommon.cybergarage.upnp.StateVariable;

public interface QueryListener {
    /** True answers with the variable's value, false with a UPnP fault. */
    boolean queryControlReceived(StateVariable stateVar);
}
