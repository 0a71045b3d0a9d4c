/*
 * Holds two fixed lists of Android key codes. The first covers remote-control navigation, confirm,
 * back, escape and menu keys. The second holds the select keys.
 */
package com.alvabex.tv.cast.biz.constant;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public final class CastKeyCodes {

    // 遥控器按键
    private final static List<Integer> remoteKeys = new ArrayList<Integer>() {{
        add(KeyEvent.KEYCODE_DPAD_UP);
        add(KeyEvent.KEYCODE_DPAD_DOWN);
        add(KeyEvent.KEYCODE_DPAD_LEFT);
        add(KeyEvent.KEYCODE_DPAD_RIGHT);
        add(KeyEvent.KEYCODE_DPAD_CENTER);
        add(KeyEvent.KEYCODE_ENTER);
        add(KeyEvent.KEYCODE_BACK);
        add(KeyEvent.KEYCODE_ESCAPE);
        add(KeyEvent.KEYCODE_MENU);
    }};

    /**
     * Returns the same list instance on every call.
     */
    public static List<Integer> getRemoteKeys() {
        return remoteKeys;
    }

    // 选择
    private final static List<Integer> selectKeys = new ArrayList<Integer>() {{
        add(KeyEvent.KEYCODE_DPAD_CENTER);
        add(KeyEvent.KEYCODE_DPAD_LEFT);
        add(KeyEvent.KEYCODE_DPAD_RIGHT);
        add(KeyEvent.KEYCODE_ENTER);
    }};

    public static List<Integer> getSelectCode() {
        return selectKeys;
    }
}
