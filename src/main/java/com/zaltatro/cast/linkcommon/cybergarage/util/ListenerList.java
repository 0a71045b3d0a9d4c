package com.zaltatro.cast.linkcommon.cybergarage.util;

import java.util.Vector;

/** Listeners in the order they were added. */
public class ListenerList extends Vector<Object> {
}
