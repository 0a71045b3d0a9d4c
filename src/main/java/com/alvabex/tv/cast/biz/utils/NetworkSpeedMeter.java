/*
 * Measures download rate from the device-wide count of received bytes. Each call to
 * sampleSpeedText divides the KB received since the last call by the time elapsed. The baseline is
 * taken when the object is built.
 */
package com.alvabex.tv.cast.biz.utils;

import android.net.TrafficStats;

import com.bytedance.article.common.monitor.stack.ExceptionMonitor;

/**
 * 网络下载速度测速器
 */
public class NetworkSpeedMeter {
    //上一次的取值
    private long lastTotalBytes = readTotalRxKb();
    private long lastSampleTime = System.currentTimeMillis();
    //单位为KB/s
    private long speedKbps = 0;

    public String sampleSpeedText() {
        //获取当前需要显示的速度
        long totalBytes = readTotalRxKb();
        long sampleTime = System.currentTimeMillis();
        if (sampleTime > lastSampleTime && lastSampleTime > 0) {
            // Example: 500 KB over 2000 ms gives 500*1000/2000 = 250. If the clock has not
            // advanced, the previous speed is kept.
            speedKbps = (totalBytes - lastTotalBytes) * 1000 / (sampleTime - lastSampleTime);
        }

        lastSampleTime = sampleTime;
        lastTotalBytes = totalBytes;

        // A falling counter gives a negative difference, which is shown as its absolute value.
        if (speedKbps < 0) {
            speedKbps = -speedKbps;
        }
        //使用字符串的格式
        return speedKbps + " kb/s";
    }

    /**
     * 读取累计接收的流量，单位为KB，读取失败时返回上一次的取值
     */
    public long readTotalRxKb() {
        try {
            return TrafficStats.getTotalRxBytes() / 1024;
        } catch (Exception e) {
            ExceptionMonitor.ensureNotReachHere(e, "获取TotalRxBytes异常");
            // While the fields are being initialised, lastTotalBytes is still 0, so a failure at
            // that point yields 0.
            return lastTotalBytes;
        }
    }

    public long getSpeedKbps() {
        return speedKbps;
    }
}
