package com.alvabex.tv.cast.bizpluginproxy.utils;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class KeyEventUtils {

    static class PressState {
        KeyEvent keyEvent;
        boolean longPressed;
    }

    /**
     * Shared static state; isLongPress reads it and only reports true for the same key code with
     * longPressed set.
     */
    private static final PressState mEntry = new PressState();
    private static final int CAN_SCROLL_RIGHT_BOTTOM = 1;
    private static final int CAN_SCROLL_UP_LEFT = -1;
    /**
     * This shares the value -1 with CAN_SCROLL_UP_LEFT but is compared only against focus
     * directions.
     */
    private static final int NO_ARROW = -1;
    private static final int NO_KEY_CODE = -1;

    private KeyEventUtils() {
    }

    /**
     * Returns true when focus cannot leave in this direction: either the finder returns the
     * current focus, or it finds nothing and the group cannot scroll further.
     */
    public static boolean hasReachBorder(ViewGroup viewGroup, int direction) {
        if (viewGroup == null || direction == NO_ARROW) {
            return false;
        }
        View currentFocus = null;
        View nextFocus = null;
        try {
            currentFocus = viewGroup.findFocus();
            FocusFinder focusFinder = FocusFinder.getInstance();
            // If the finder throws, the exception is swallowed and nextFocus stays null, so the
            // result falls through to the scroll check.
            nextFocus = focusFinder.findNextFocus(viewGroup, currentFocus, direction);

        } catch (Exception ignored) {
        }
        // The currentFocus null check stops a missing focus and a missing next focus from counting
        // as "focus would not move".
        if (currentFocus != null && currentFocus == nextFocus) {
            // focus would not move
            return true;
        }
        if (nextFocus != null) {
            return false;
        }
        //focus is not found
        return canScrollInDirection(viewGroup, direction);
    }

    /**
     * @param viewGroup
     * @param direction 按键方向
     * @return true-can not scroll in direction false-can scroll in direction
     */
    public static boolean canScrollInDirection(ViewGroup viewGroup, int direction) {
        // View.canScroll* treats -1 as up/left and 1 as down/right. Non-arrow directions such as
        // FOCUS_FORWARD return false.
        switch (direction) {
            case View.FOCUS_LEFT:
                return !viewGroup.canScrollHorizontally(CAN_SCROLL_UP_LEFT);
            case View.FOCUS_UP:
                return !viewGroup.canScrollVertically(CAN_SCROLL_UP_LEFT);
            case View.FOCUS_RIGHT:
                return !viewGroup.canScrollHorizontally(CAN_SCROLL_RIGHT_BOTTOM);
            case View.FOCUS_DOWN:
                return !viewGroup.canScrollVertically(CAN_SCROLL_RIGHT_BOTTOM);
            default:
                return false;
        }
    }

    /**
     * 当前是否在长按状态
     *
     * @param keyCode 按键
     * @return true-在长按状态 false-不在长按状态
     */
    public static boolean isLongPress(int keyCode) {
        return mEntry.keyEvent != null && keyCode == mEntry.keyEvent.getKeyCode()
                && mEntry.longPressed;
    }

    /**
     * Non-arrow directions map to NO_KEY_CODE (-1).
     */
    public static int direction2ArrowKeyCode(int direction) {
        switch (direction) {
            case View.FOCUS_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case View.FOCUS_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case View.FOCUS_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case View.FOCUS_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            default:
                return NO_KEY_CODE;
        }
    }

}
