package com.alvabex.tv.cast.bizpluginproxy;

/**
 * Contract only: every method is abstract and callers supply the behaviour.
 */
public interface PlayerControls {

    int getCurrentIndex();

    void scrollTo(int selectedPos, int offsetCenter);

    void onSeekGestureStart();

    void onLongPressSeekStart();

    void onSeekGestureEnd();
}
