package com.alvabex.tv.cast.biz.view;

import android.view.KeyEvent;

/**
 * 按键事件处理接口
 */
public interface KeyEventListener {

    //消费消息并返回true，不消费消息并返回false
    boolean onKeyEvent(KeyEvent event);

}
