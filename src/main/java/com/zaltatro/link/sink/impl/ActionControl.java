/*
 * Implements IActionControl with every method left empty, so each call is accepted and ignored. It
 * fits wherever an IActionControl is required but nothing should be reported.
 */
package com.zaltatro.link.sink.impl;

import com.zaltatro.link.sink.api.IActionControl;

/**
 * Has no fields, so any two instances behave identically.
 */
public class ActionControl implements IActionControl {
    @Override
    public void start() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setCurrentPosition(String url, int position) {

    }

    @Override
    public void setDuration(String url, int duration) {

    }

    @Override
    public void seekComplete(int position) {

    }

    @Override
    public void seekStart(int position) {

    }

    @Override
    public void setError(String url, int type, int code) {

    }

    @Override
    public void updateVolume(String url) {

    }

    @Override
    public void setInfo(String url, int what, int ext) {

    }

    @Override
    public void complete(String url) {

    }
}
