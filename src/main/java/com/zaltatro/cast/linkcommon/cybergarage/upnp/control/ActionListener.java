package com.zaltatro.cast.linkcommon.cybergarage.upnp.control;

import com.zaltatro.cast.linkcommon.cybergarage.upnp.Action;

public interface ActionListener {
    /** True answers with the action's output arguments, false with a UPnP fault. */
    boolean actionControlReceived(Action action);
}
