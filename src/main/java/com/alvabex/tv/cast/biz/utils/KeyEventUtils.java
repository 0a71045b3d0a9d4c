/*
 * Helps with D-pad keys: it converts between arrow key codes and View focus directions, tells
 * whether focus has reached a container's edge, and tracks long presses. onKeyDown and onKeyUp
 * write one shared static KeyState, and isLongPress reads it, so the long-press answer reflects
 * only the latest event passed in. The host's key dispatch must call both methods for isLongPress
 * to work.
 */
package com.alvabex.tv.cast.biz.utils;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 事件帮助类
 */
public class KeyEventUtils {

    private static final int NO_KEY_CODE = -1;
    private static final int NO_ARROW = -1;
    private static KeyState mEntry = new KeyState();
    private static final int CAN_SCROLL_UP_LEFT = -1;
    private static final int CAN_SCROLL_RIGHT_BOTTOM = 1;

    private KeyEventUtils() {
        //no instance
    }

    public static boolean isHorizontal(int key) {
        int arrow = arrowKeyCode2Direction(key);
        return arrow == View.FOCUS_LEFT || arrow == View.FOCUS_RIGHT;
    }

    public static boolean isVertical(int key) {
        int arrow = arrowKeyCode2Direction(key);
        return arrow == View.FOCUS_UP || arrow == View.FOCUS_DOWN;
    }

    /**
     * keyCode is passed straight to FocusFinder as a direction, so callers must pass a
     * View.FOCUS_* value such as the output of arrowKeyCode2Direction. Its -1 result for non-arrow
     * keys matches NO_ARROW.
     */
    public static boolean hasReachBorder(ViewGroup container, int keyCode) {
        if (container == null || keyCode == NO_ARROW) {
            return false;
        }

        View currentFocus = null;
        View nextFocus = null;
        // Any exception during the focus search is swallowed and leaves the views null, which
        // leads to the scroll check below.
        try {
            currentFocus = container.findFocus();
            nextFocus = FocusFinder.getInstance().findNextFocus(container, currentFocus, keyCode);
        } catch (Exception e) {
        }

        // Focus would stay on the same view, so the edge has been reached.
        if (currentFocus != null && currentFocus == nextFocus) {//nextFocus 是自身
            return true;
        }

        if (nextFocus != null) { // 有下一个焦点
            return false;
        } else { // 下一个焦点无
            // With no focus target in that direction, the container is at the edge only if it
            // cannot scroll further that way.
            return canScrollInDirection(container, keyCode);
        }
    }

    // 供容器判断能否根据方向扩展的方法
    public static boolean canScrollInDirection(ViewGroup container, int direction) {
        // Returns true when the container can NOT scroll further in the given direction. -1 checks
        // left or up, 1 checks right or down, and any other direction gives false.
        boolean canScroll;

        switch (direction) {
            case View.FOCUS_LEFT:
                canScroll = !container.canScrollHorizontally(CAN_SCROLL_UP_LEFT);
                break;
            case View.FOCUS_RIGHT:
                canScroll = !container.canScrollHorizontally(CAN_SCROLL_RIGHT_BOTTOM);
                break;
            case View.FOCUS_UP:
                canScroll = !container.canScrollVertically(CAN_SCROLL_UP_LEFT);
                break;
            case View.FOCUS_DOWN:
                canScroll = !container.canScrollVertically(CAN_SCROLL_RIGHT_BOTTOM);
                break;
            default:
                canScroll = false;
        }

        return canScroll;
    }


    public static boolean isConfirmKeyPressed(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        // Only ACTION_UP counts, so a held Enter or D-pad centre key confirms once, on release.
        return keyEvent.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * 供拦截方法调用，专门将该KeyEvent保留
     * @param event dispatchKeyEvent中的event
     */
    public static void onKeyDown(KeyEvent event) {
        // Repeat count is 0 for the first down event, so a press counts as long only from the
        // second repeat onward.
        if (event.getRepeatCount() > 1) {
            mEntry.keyEvent = event;
            mEntry.longPressed = true;
        }
    }

    /**
     * 供拦截方法调用，专门将该KeyEvent保留
     * @param event dispatchKeyEvent中的event
     */
    public static void onKeyUp(KeyEvent event) {
        // Any key-up clears the flag, so isLongPress turns false as soon as a key is released.
        mEntry.keyEvent = event;
        mEntry.longPressed = false;
    }

    /**
     * 返回keycode是否为长按
     */
    public static boolean isLongPress(int keyCode) {
        // True only while the last stored event has this key code and came from a long-press down
        // event.
        return mEntry.keyEvent != null && (keyCode == mEntry.keyEvent.getKeyCode())
                && mEntry.longPressed;
    }

    public static int arrowKeyCode2Direction(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;

            default:
                // Returns -1, which equals NO_ARROW, for keys other than the four D-pad arrows.
                return -1;
        }
    }

    public static int direction2ArrowKeyCode(int arrow) {
        switch (arrow) {
            case View.FOCUS_UP:
                return KeyEvent.KEYCODE_DPAD_UP;

            case View.FOCUS_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;

            case View.FOCUS_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;

            case View.FOCUS_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;

            default:
                // Returns -1 for values that are not one of the four focus directions.
                return NO_KEY_CODE;
        }
    }


    /**
     * 对长按进行处理
     */
    static class KeyState {
        /**
         * The last event passed to onKeyDown or onKeyUp, and whether that event marked a long
         * press.
         */
        KeyEvent keyEvent;
        boolean longPressed;
    }
}
