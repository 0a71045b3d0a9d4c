/*
 * Advertises the cast sink over DNS-SD by registering one service whose TXT attributes merge the
 * BDLink and ByteLink sinks' service info. Every start, stop and protocol update is posted to a
 * Handler on the Dispatcher's cast thread, so these run in call order on that one thread, and the
 * protocol list and helper are changed only there. startServer records the name and protocols,
 * builds the TXT map in buildAttrs, creates a helper from NsdFactory and registers. stopServer
 * unregisters by the id that registration returned, and helper errors reach the IServerListener
 * given to setServerListener.
 */
package com.ss.cast.sink.nsd;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.api.ICastSink;
import com.zaltatro.cast.common.api.ILibraryLoader;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.discovery.INsdHelper;
import com.zaltatro.cast.common.discovery.NsdFactory;
import com.zaltatro.cast.common.discovery.NsdListener;
import com.zaltatro.cast.common.discovery.NsdService;
import com.zaltatro.cast.common.discovery.NsdUtils;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.cast.sink.api.IServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NsdServer implements IServer {
  private static final String TAG = "NsdServer";

  private Context mContext;
  private INsdHelper mNsdHelper;
  private String mServiceName;
  private String mRegisterId;
  /**
   * Default service type. setPrivateChannel replaces it, so "abc" gives "_abc._tcp.". It is read
   * when the posted start task runs.
   */
  private String mServiceType = "_BDLink._tcp.";
  private String privateChannel = "";
  private ILibraryLoader mLibraryLoader;
  private boolean mDebug = false;
  /**
   * Protocol names that buildAttrs checks; only "BDLink" and "ByteLink" change the attributes. It
   * is mutated only inside posted tasks.
   */
  private List<String> protocols = new ArrayList<>();

  ICastSink bdlinkSink;
  ICastSink bytelinkSink;
  IServerListener mServerListener;
  Handler mHandler;

  public NsdServer(ICastSink bdlink, ICastSink bytelink) {
    bdlinkSink = bdlink;
    bytelinkSink = bytelink;
    // Bound to the cast thread's looper, so posted tasks run one after another in the order they
    // were posted.
    mHandler = new Handler(Dispatcher.getInstance().getByteCastThreadLooper());
  }

  private NsdListener mNsdListener = new NsdListener() {
    @Override
    public void onNsdServiceFound(NsdService nsdService) {

    }

    @Override
    public void onNsdServiceLost(NsdService nsdService) {

    }

    @Override
    public void onNsdServiceResolved(NsdService nsdService) {

    }

    @Override
    public void onNsdRegistered(NsdService nsdService) {
      Logger.i(TAG, "onNsdRegistered: " + nsdService);
    }

    @Override
    public void onNsdDiscoveryFinished() {

    }

    @Override
    public void onNsdUnRegistered(NsdService nsdService) {
      Logger.i(TAG, "onNsdUnRegistered: " + nsdService);
    }

    @Override
    public void onNsdError(String errorId, int errorType, String errorMsg) {
      if (mServerListener != null) {
        // Forwards with a first argument of 5 and a last of -1, passing the helper's errorType
        // through. Nothing is sent if no listener has been set yet.
        mServerListener.onError(5, errorType, -1);
      }
    }
  };

  @Override
  public void bindSdk(Context context) {
    mContext = context;
  }

  @Override
  public void setPrivateChannel(String privateChannelValue) {
    Logger.i(TAG, "setPrivateChannel, privateChannel:" + privateChannelValue);
    // Null or empty values are ignored, so the previous channel and service type stay in place.
    if (TextUtils.isEmpty(privateChannelValue)) {
      return;
    }

    privateChannel = privateChannelValue;
    mServiceType = String.format("_%s._tcp.", privateChannelValue);
  }

  @Override
  public void setDebugMode(boolean bDebug) {
    mDebug = bDebug;
  }

  @Override
  public void setServerListener(IServerListener listener) {
    mServerListener = listener;
  }

  @Override
  public void setOption(int key, Object... obj) {
    // 100060: set library loader
    if (key == 100060 && obj[0] instanceof ILibraryLoader) {
      // For this key, obj must hold at least one element. The loader is handed to NsdFactory on
      // the next start, and other keys are ignored.
      mLibraryLoader = (ILibraryLoader) obj[0];
      Logger.i(TAG, "OPTION_SET_LIBRARY_LOADER:" + mLibraryLoader);
    }
  }

  /**
   * Address, port, data and BDLink version come from the BDLink sink only when it reports info and
   * "BDLink" is listed. Name, mirror port, size, fps and ByteLink version come from the ByteLink
   * sink only when "ByteLink" is listed and its info is non-null. Ints are written as decimal
   * strings, and "protver" is always "1".
   */
  private Map<String, String> buildAttrs() {
    Map<String, String> txt = new HashMap<>();
    ICastSink sink = bdlinkSink;
    ServiceInfo bdlinkServiceInfo = null;
    if (sink != null) {
      bdlinkServiceInfo = sink.getServiceInfo();
    }

    // byteLink不一定启动起来
    ServiceInfo combinedServiceInfo = new ServiceInfo();
    if (bdlinkServiceInfo != null && protocols.contains("BDLink")) {
      combinedServiceInfo.ip = bdlinkServiceInfo.ip;
      combinedServiceInfo.port = bdlinkServiceInfo.port;
      combinedServiceInfo.data = bdlinkServiceInfo.data;
      combinedServiceInfo.bdlinkVersion = bdlinkServiceInfo.bdlinkVersion;
    }

    final ServiceInfo bytelinkServiceInfo = bytelinkSink != null && protocols.contains("ByteLink") ? bytelinkSink.getServiceInfo() : null;
    if (bytelinkServiceInfo != null) {
      // A ByteLink info without a name falls back to the name passed to startServer.
      combinedServiceInfo.name = bytelinkServiceInfo.name == null ? mServiceName : bytelinkServiceInfo.name;
      combinedServiceInfo.portMirror = bytelinkServiceInfo.portMirror;
      combinedServiceInfo.width = bytelinkServiceInfo.width;
      combinedServiceInfo.height = bytelinkServiceInfo.height;
      combinedServiceInfo.fps = bytelinkServiceInfo.fps;
      combinedServiceInfo.bytelinkVersion = bytelinkServiceInfo.bytelinkVersion;
      Logger.i(TAG, "startServer, bytelinkServiceInfo:" + bytelinkServiceInfo + ", combinedServiceInfo:" + combinedServiceInfo);
    } else {
      // With no ByteLink info, only the name is added to whatever BDLink fields were copied.
      combinedServiceInfo.name = mServiceName;
    }

    Logger.i(TAG, "startServer, bdlinkServiceInfo:" + bdlinkServiceInfo + ", combinedServiceInfo:" + combinedServiceInfo);
    txt.put("ip", combinedServiceInfo.ip);
    txt.put("port", Integer.toString(combinedServiceInfo.port));
    txt.put("data", combinedServiceInfo.data);
    txt.put("name", combinedServiceInfo.name);
    txt.put("portMirror", Integer.toString(combinedServiceInfo.portMirror));
    txt.put("width", Integer.toString(combinedServiceInfo.width));
    txt.put("height", Integer.toString(combinedServiceInfo.height));
    txt.put("fps", Integer.toString(combinedServiceInfo.fps));
    txt.put("bytelinkver", combinedServiceInfo.bytelinkVersion);
    txt.put("bdlinkver", combinedServiceInfo.bdlinkVersion);
    txt.put("protver", "1");
    return txt;
  }

  @Override
  public synchronized void startServer(String serviceName, List<String> protocols) {
    Logger.i(TAG, "startServer: " + serviceName);
    // This runs on the handler thread. The given protocols are appended to whatever addProtocols
    // stored, each once (reStartServer passes the stored list itself).
    mHandler.post(() -> {
      NsdServer.this.mServiceName = serviceName;
      // Looping over a copy keeps the iteration valid when the argument is this same list, as it
      // is when reStartServer calls this.
      for (String protocol : new ArrayList<>(protocols)) {
        if (!NsdServer.this.protocols.contains(protocol)) NsdServer.this.protocols.add(protocol);
      }
      ICastSink sink = bdlinkSink;
      ServiceInfo bdlinkServiceInfo = null;
      if (sink != null) {
        bdlinkServiceInfo = sink.getServiceInfo();
      }

      Map<String, String> txt = buildAttrs();

      final boolean enableDnssd = NsdUtils.isDnssdEnabledFromGrayConfig();
      final boolean forceDnssd = NsdUtils.isDnssdEnabledFromLocalConfig();
      NsdFactory.Type type = NsdUtils.getNsdType();
      Logger.i(TAG, "startServer, enableDnssd:" + enableDnssd + ", forceDnssd: " + forceDnssd + ", type:" + type);
      // A new helper is created on every start, using the type NsdUtils picks and the loader from
      // setOption. The two DNS-SD flags above are only logged.
      mNsdHelper = NsdFactory.createNsdHelper(type, mContext, mNsdListener, "NsdServer", mLibraryLoader);
      if (mNsdHelper != null) {
        mNsdHelper.setLogEnabled(mDebug);
        // The registered port is the BDLink sink's port whenever that sink reports info, whatever
        // the protocol list, and 3530 otherwise. For example, with only "ByteLink" listed and
        // BDLink on 5000, the service registers on 5000 while the TXT "port" comes from the fresh
        // ServiceInfo. The returned id is kept for stopServer.
        mRegisterId = mNsdHelper.registerService(NsdServer.this.mServiceName, mServiceType,
                bdlinkServiceInfo != null ? bdlinkServiceInfo.port : 3530, txt, mNsdListener);
      }
    });
  }

  @Override
  public synchronized void stopServer() {
    Logger.i(TAG, "stopServer");
    mHandler.post(() -> {
      // Does nothing if no helper exists or registration gave no id. Clearing the helper makes a
      // second stop a no-op.
      if (mNsdHelper != null && mRegisterId != null) {
        mNsdHelper.unregisterService(mRegisterId);
        mNsdHelper = null;
      }
    });
  }

  @Override
  public void reStartServer() {
    // Both calls post to the same handler, so the unregistration runs before the new registration.
    // The stored name and protocol list are reused.
    stopServer();
    startServer(mServiceName, protocols);
  }

  @Override
  public void addProtocols(List<String> protocols) {
    // This replaces the list on the handler thread, in call order with start and stop.
    final List<String> copy = new ArrayList<>(protocols);
    mHandler.post(() -> {
      // A replaced list shows up in the TXT record only at the next startServer or reStartServer.
      this.protocols.clear();
      this.protocols.addAll(copy);
    });
  }
}
