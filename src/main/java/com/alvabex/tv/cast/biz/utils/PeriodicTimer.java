/*
 * Runs a java.util.Timer that samples a NetworkSpeedMeter at intervals and posts the formatted
 * speed text to a Handler as a Message. Set delay and period with the chained setters before
 * calling start. start does nothing while a timer exists. stop cancels the timer and drops the
 * task, so the next start builds a fresh one. The task runs on the timer's background thread, and
 * the Handler delivers each message on its own looper.
 */
package com.alvabex.tv.cast.biz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 周期性计时器
 * 封装定时器类，用来统计网络数据
 */
public class PeriodicTimer {
    private long delay = 0;
    private long period = 1000;
    private Timer timer;
    private PeriodicTimerTask timerTask;
    private NetworkSpeedMeter speedMeter;

    private Handler handler;
    private Context context;
    /**
     * No member changes messageWhat, so it keeps this sentinel value and each message is sent with
     * what=101010.
     */
    private int messageWhat = -101011010;

    public PeriodicTimer(Context context, NetworkSpeedMeter networkSpeedMeter, Handler handler) {
        this.context = context;
        this.speedMeter = networkSpeedMeter;
        this.handler = handler;
    }

    public PeriodicTimer setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    public PeriodicTimer setPeriod(long period) {
        this.period = period;
        return this;
    }


    public void start() {
        if (isRunning()) {
            return;
        }

        timer = new Timer();
        if (timerTask == null) {
            // The task captures the handler passed in here, so calling setHandler later does not
            // affect a timer that is already running.
            timerTask = new PeriodicTimerTask(speedMeter, handler, messageWhat);
        }
        timer.schedule(timerTask, delay, period);
    }

    private boolean isRunning() {
        return timer != null;
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            // A cancelled TimerTask cannot be scheduled again, so it is cleared here to make start
            // create a new one.
            timerTask = null;
        }
    }

    public long getSpeed() {
        if (speedMeter != null) {
            return speedMeter.getSpeedKbps();
        }

        return 0;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private static class PeriodicTimerTask extends TimerTask {
        private NetworkSpeedMeter speedMeter;
        private Handler handler;
        private int messageWhat;

        public PeriodicTimerTask(NetworkSpeedMeter networkSpeedMeter, Handler handler, int messageWhat) {
            this.handler = handler;
            this.speedMeter = networkSpeedMeter;
            this.messageWhat = messageWhat;
        }

        @Override
        public void run() {
            // If the meter or handler is null, every tick does nothing.
            if (speedMeter == null || handler == null) {
                return;
            }

            Message msg = handler.obtainMessage();
            // -101011010 表示未指定，使用默认的消息类型
            if (messageWhat != -101011010) {
                msg.what = messageWhat;
            } else {
                msg.what = 101010;
            }

            msg.obj = speedMeter.sampleSpeedText();
            handler.sendMessage(msg);
        }
    }
}
