package com.ss.cast.sink.feature;

/**
 * 通用配置选项功能的常量
 **/
public class OptionConstants {
  /**
   * Connectivity状态变更监听器
   */
  public static final int OPTION_BIND_LISTENER = 10000;

  /**
   * 网络统计信息
   */
  public static final int OPTION_NET_STATISTICS = 10002;

  /**
   * 当前使用的网络接口
   */
  public static final int OPTION_NET_ADAPTER = 10003;

  /**
   * 监控
   */
  public static final int OPTION_MONITOR = 10004;

  /**
   * DNSSD广播开关
   */
  public static final int OPTION_SET_DNSSD_SWITCH = 10008;

  /**
   * 设置sink启动的协议
   */
  public static final int OPTION_SINK_LOCAL_PROTOCOLS = 10009;

  /**
   * 通用数据
   */
  public static final int OPTION_APP_COMMON_DATA = 10034;

  /**
   * 是否强制使用DNSSD广播
   */
  public static final int OPTION_SET_FORCE_DNSSD = 10033;

  /**
   * DLNA自定义制造商字段
   */
  public static final int OPTION_DLNA_SET_MANUFACTURER = 10040;

  /**
   * bdlink sink配置
   */
  public static final int OPTION_PROTOCOL_BDLINK_SINK = 10041;

  /**
   * baidu dlna sink配置
   */
  public static final int OPTION_PROTOCOL_BDDLNA_SINK = 10043;

  /**
   * bdairplay sink配置
   */
  public static final int OPTION_PROTOCOL_BDAIRPLAY_SINK = 10045;

  /**
   * lelink sink配置
   */
  public static final int OPTION_PROTOCOL_LELINK_SINK = 10046;

  /**
   * bytelink sink配置
   */
  public static final int OPTION_PROTOCOL_BYTELINK_SINK = 10048;

  // ble
  public static final int OPTION_SET_BLE_SWITCH = 10020;

  /**
   * bdlink闪连开关
   */
  public static final int OPTION_BDLINK_SINK_ENABLE_SSDP_SWITCH = 10057;
  /**
   * 是否写日志文件
   */
  public static final int OPTION_IS_WRITE_LOG = 10058;

  /**
   * 是否强制使用JMDns广播
   */
  public static final int OPTION_SET_FORCE_JMDNS = 10059;
}
