/*
 * Wraps a single ByteCastSinkImpl behind a lazily created, process-wide singleton that apps use as
 * the sink API. Binding, unbinding and server start/stop are posted to the ByteCast thread through
 * Dispatcher and return at once. Bind results are first reported to Monitor and then handed to the
 * caller's listener on the main thread. Every other setter and query calls the impl straight away
 * on the caller's thread. The send methods drop a null target or an empty message before they
 * reach the impl.
 */
package com.ss.cast.sink.api;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.LogDumper;
import com.zaltatro.cast.common.Monitor;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkListener;
import com.zaltatro.cast.common.api.IBrowseDataListener;
import com.zaltatro.cast.common.api.ILogger;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.api.multiple.IMultipleActiveControl;
import com.zaltatro.cast.common.api.multiple.IMultipleLoader;
import com.zaltatro.cast.common.api.multiple.IMultipleReverseControl;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.sink.ByteCastSinkImpl;

import java.util.List;

public class ByteCastSink
{
	//投屏协议
	public static final String BYTELINK = "ByteLink";
	public static final String BDLINK = "BDLink";
	public static final String LELINK = "LeLink";
	public static final String BDDLNA = "BDDLNA";
	public static final String BDAIRPLAY = "BDAirPlay";

	/**
	 * Volatile, so a thread that reads a non-null value in getInstance's unlocked check also sees
	 * the fully constructed object.
	 */
	private static volatile ByteCastSink sByteCastSink;
	private ByteCastSinkImpl impl;

	//投屏MIME类型：视频/音频/图片/文章
	public static final int VIDEO = 0;
	public static final int AUDIO = 1;
	public static final int IMAGE = 2;
	public static final int ARTICLE = 3;

	//抢占模式：自由/防骚扰/受限
	public final static int PREEMPT_MODE_FREE = 0;
	/**
	 * These preempt numbers differ from IAPI's same-named constants, where RESTRICTED is 1,
	 * AVOID_HARASS is 2, and cloud/local are 100/101.
	 */
	public final static int PREEMPT_MODE_AVOID_HARASS = 1;
	public final static int PREEMPT_MODE_RESTRICTED = 2;

	//抢占类型：云控/本地
	public static final int PREEMPT_CLOUD = 0;
	public static final int PREEMPT_LOCAL = 1;

	/**
	 * The compatible config for Dispatcher and LogDumper is set under the "sink" key before the
	 * impl is created, so it is already in place while ByteCastSinkImpl's constructor runs.
	 */
	private ByteCastSink() {
		enableCompatibleConfig();
		impl = new ByteCastSinkImpl();
	}

	public static ByteCastSink getInstance()
	{
		// Double-checked locking: this outer check skips the lock once the instance exists. The
		// inner check stops two threads that both saw null from building two instances.
		if (sByteCastSink == null) {
			synchronized (ByteCastSink.class) {
				if (sByteCastSink == null) {
					sByteCastSink = new ByteCastSink();
				}
			}
		}
		return sByteCastSink;
	}

	private void enableCompatibleConfig() {
		Dispatcher.enableCompatibleConfig("sink");
		LogDumper.enableCompatibleConfig("sink");
	}

	/**
	 * SDK绑定
	 * @param context
	 * @param appId
	 * @param appKey
	 * @param appSecret
	 * @param listener   绑定结果回调
	 */
	public void bindSdk(Context context, String appId, String appKey, String appSecret, final IBindSdkListener listener)
	{
		// Returns before binding happens, because bindSdk runs later on the ByteCast thread. The
		// wrapper listener sends "ByteCast_BindSdk_Result" with "true" or "false" to Monitor, then
		// posts the result to the main thread. The caller's listener may be null, in which case
		// only the Monitor event is sent.
		Dispatcher.getInstance().runOnByteCastThread(() -> impl.bindSdk(context, appId, appKey, appSecret, new IBindSdkListener() {
			@Override
			public void onBindCallback(boolean success) {
				Monitor.sendSinkEvent("ByteCast_BindSdk_Result", String.valueOf(success));
				Dispatcher.getInstance().runOnMainThread(()->{
					if (listener != null) {
						listener.onBindCallback(success);
					}
				});
			}
		}));
	}

	/**
	 * SDK绑定
	 * @param context
	 * @param appId
	 * @param appKey
	 * @param appSecret
	 * @param host
	 * @param port
	 * @param listener   绑定结果回调
	 */
	public void bindSdk(Context context, String appId, String appKey, String appSecret, String host, String port, final IBindSdkListener listener)
	{
		// Same flow as the shorter bindSdk, with the result reported and posted the same way, but
		// host and port are also passed on to the impl.
		Dispatcher.getInstance().runOnByteCastThread(() -> impl.bindSdk(context, appId, appKey, appSecret, host, port, new IBindSdkListener() {
			@Override
			public void onBindCallback(boolean success) {
				Monitor.sendSinkEvent("ByteCast_BindSdk_Result", String.valueOf(success));
				Dispatcher.getInstance().runOnMainThread(()->{
					if (listener != null) {
						listener.onBindCallback(success);
					}
				});
			}
		}));
	}

	/**
	 * 设置私有频道
	 * @param privateChannel
	 */
	public void setPrivateChannel(String privateChannel)
	{
		// Runs on the caller's thread rather than the ByteCast thread, so it is not ordered after
		// bind or start calls that are still queued there.
		impl.setPrivateChannel(privateChannel);
	}

	/**
	 * SDK解绑
	 */
	public void unBindSdk()
	{
		// Posted to the same ByteCast thread as bindSdk and startServer rather than run directly.
		Dispatcher.getInstance().runOnByteCastThread(() -> impl.unBindSdk());
	}

	/**
	 * 启动服务
	 * @param dname 设备名
	 */
	public void startServer(String dname) {
		Dispatcher.getInstance().runOnByteCastThread(() -> impl.startServer(dname));
	}

	/**
	 * 停止服务
	 */
	public void stopServer()
	{
		Dispatcher.getInstance().runOnByteCastThread(() -> impl.stopServer());
	}

	/**
	 * 设置debug模式
	 * @param enable 是否开启Debug
	 */
	public void setDebugMode(boolean enable)
	{
		impl.setDebugMode(enable);
	}

	/**
	 * 外部日志
	 * @param logger
	 */
	public void setLogger(ILogger logger)
	{
		impl.setLogger(logger);
	}

	/**
	 * Reverse：反向控制，发送消息
	 * @param castinfo
	 * @param msg
	 * @param listener
	 */
	public void send(CastInfo castinfo, String msg, ISendResultListener listener)
	{
		// TextUtils.isEmpty is true for both null and "", so either one returns here without
		// calling the listener at all.
		if (castinfo == null || TextUtils.isEmpty(msg))
		{
			return;
		}
		impl.send(castinfo, msg, listener);
	}

	/**
	 * Reverse：反向控制，发送消息
	 * @param serviceInfo
	 * @param msg
	 * @param listener
	 */
	public void send(ServiceInfo serviceInfo, String msg, ISendResultListener listener)
	{
		if (serviceInfo == null || TextUtils.isEmpty(msg))
		{
			return;
		}
		impl.send(serviceInfo, msg, listener);
	}

	/**
	 * Reverse：反向控制，阻塞式发送消息
	 * @param serviceInfo
	 * @param msg
	 * @return
	 */
	public String sendSync(ServiceInfo serviceInfo, String msg)
	{
		// A null result can mean the input was rejected here. Otherwise the caller's thread waits
		// for the impl's reply.
		if (serviceInfo == null || TextUtils.isEmpty(msg))
		{
			return null;
		}
		return impl.sendSync(serviceInfo, msg);
	}

	/**
	 * 获取注册设备列表
	 * @return
	 */
	public List<ServiceInfo> getRegisterList()
	{
		return impl.getRegisterList();
	}

	/**
	 * 服务器信息监听
	 * @param listener
	 */
	public void setServerListener(IServerListener listener)
	{
		impl.setServerListener(listener);
	}

	/**
	 * 播放控制监听
	 * @param listener
	 */
	public void setActionListener(IActionListener listener)
	{
		impl.setActionListener(listener);
	}

	/**
	 * 反向控制
	 * @param reverseControl
	 */
	public void setReverseControl(IReverseControl reverseControl)
	{
		impl.setReverseControl(reverseControl);
	}

	/**
	 * 设置抢占模式
	 * @param mode
	 * @param policy
	 */
	public void setPreemptMode(int mode, int policy)
	{
		impl.setPreemptMode(mode, policy);
	}

	/**
	 * 自定义消息监听
	 * @param listener
	 */
	public void setMessageListener(IMessageListener listener)
	{
		impl.setMessageListener(listener);
	}

	/**
	 * 根据DeviceID获取设备信息
	 * @param deviceId
	 * @return
	 */
	public ServiceInfo getServiceInfo(String deviceId)
	{
		// Looks the device up through the impl on the caller's thread and returns whatever the
		// impl gives for this deviceId.
		return impl.getServiceInfo(deviceId);
	}

	/**
	 * 设置多机投屏
	 * @param enable
	 */
	public void setMultipleCast(boolean enable)
	{
		impl.setMultipleCast(enable);
	}

	/**
	 * 设置多机反向控制
	 * @param reverseControl
	 */
	public void setMultipleReverseControl(IMultipleReverseControl reverseControl)
	{
		impl.setMultipleReverseControl(reverseControl);
	}

	/**
	 * 多机模式Loader
	 * @return
	 */
	public IMultipleLoader getMultipleLoader()
	{
		return impl.getMultipleLoader();
	}

	/**
	 * 多机模式ActiveControl
	 * @return
	 */
	public IMultipleActiveControl getMultipleActiveControl()
	{
		return impl.getMultipleActiveControl();
	}

	/**
	 * 浏览数据监听
	 * @param listener
	 */
	public void setBrowseDataListener(IBrowseDataListener listener)
	{
		impl.setBrowseDataListener(listener);
	}

	/**
	 * The varargs arrive as an array and are passed on unchanged. The impl's return value is
	 * returned as is.
	 */
	public Object setOption(int opt, Object... args)
	{
		return impl.setOption(opt, args);
	}

	public Object getOption(int opt, Object... args)
	{
		return impl.getOption(opt, args);
	}

	public String getProtocolsVersion() { return impl.getProtocolsVersion(); }
}
