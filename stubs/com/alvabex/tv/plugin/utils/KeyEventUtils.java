// Stand-in for the old host's key helpers: long-press state (none tracked), focus border test and direction to arrow key.
package com.alvabex.tv.plugin.utils;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class KeyEventUtils {
    /** The stand-in host tracks no held keys. */
    public static boolean isLongPress(int keyCode) { return false; }

    /** True when focus cannot move further in the direction and the group cannot scroll that way. */
    public static boolean hasReachBorder(ViewGroup group, int direction) {
        if (group == null) return false;
        View focused = group.findFocus();
        View next = FocusFinder.getInstance().findNextFocus(group, focused, direction);
        if (next != null && next != focused) return false;
        switch (direction) {
            case View.FOCUS_LEFT: return !group.canScrollHorizontally(-1);
            case View.FOCUS_RIGHT: return !group.canScrollHorizontally(1);
            case View.FOCUS_UP: return !group.canScrollVertically(-1);
            case View.FOCUS_DOWN: return !group.canScrollVertically(1);
            default: return false;
        }
    }

    public static int direction2ArrowKeyCode(int direction) {
        switch (direction) {
            case View.FOCUS_LEFT: return KeyEvent.KEYCODE_DPAD_LEFT;
            case View.FOCUS_RIGHT: return KeyEvent.KEYCODE_DPAD_RIGHT;
            case View.FOCUS_UP: return KeyEvent.KEYCODE_DPAD_UP;
            case View.FOCUS_DOWN: return KeyEvent.KEYCODE_DPAD_DOWN;
            default: return -1;
        }
    }
}
