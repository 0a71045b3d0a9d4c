package com.ss.cast.sink.api;

/**
 * Constants grouped by the setting they belong to. Groups reuse the same small numbers (0, 1 and 2
 * recur), so an int alone does not tell which group it belongs to. Protocol ids do not follow
 * declaration order: BYTE_LINK is 3 and BYTE_LINK_FP is 2. Action codes fall into two ranges:
 * 0x1001-0x1005 for server actions, and 0x2001-0x2006 for DMP actions and user manager.
 */
public interface IAPI
{
    //Unknow
    int PROTOCOL_UNKNOWN = 1;
    //字节私有协议
    int PROTOCOL_BYTE_LINK = 3;
    //字节FP协议
    int PROTOCOL_BYTE_LINK_FP = 2;
    //AirParrot协议
    int PROTOCOL_AIRPARROT = 4;
    //DLNA协议
    int PROTOCOL_DLNA = 5;
    //DMP协议
    int PROTOCOL_DMP = 101;

    //返回值：无效调用
    int INVALID_CALL = -1;
    //返回值：有效调用
    int VALID_CALL = 0;

    //清晰度：使用原始清晰度
    String RESOLUTION_AUTO = "";
    //清晰度：720P
    String RESOLUTION_720  = "1280*720";
    //清晰度：1080P
    String RESOLUTION_1080 = "1920*1080";

    //设置设备名
    int OPTION_DEVICE_NAME                    = 1;
    //设置清晰度
    int OPTION_RESOLUTION                     = 2;
    //设置最大帧率
    int OPTION_MAX_FPS                        = 3;
    //设置是否显示FPS
    int OPTION_SHOW_FPS                       = 4;
    //设置是否开启Debug
    int OPTION_DEBUG                          = 5;
    //设置显示模式：DISPLAY_MODE_ORIGINAL/DISPLAY_MODE_FULLSCREEN
    int OPTION_DISPLAY_MODE                   = 6;
    //设置抢占模式
    int OPTION_PREEMPT_MODE                   = 7;
    //设置授权类型：0-FREE、1-FIXED、2-RANDOM
    int OPTION_AUTH_MODE                      = 8;
    //设置语言：-1-设备语言、0-英文、1-简体中文、2-繁体中文
    int OPTION_LANGUAGE                       = 9;
    //是否使用ByteLink播放器
    int OPTION_USE_BYTE_LINK_PLAYER           = 10;
    //镜像时是否重置播放器
    int OPTION_RESET_PLAYER_WHEN_MIRROR       = 11;
    //反向控制
    int OPTION_REVERSE_CONTROL                = 12;
    //服务监听
    int OPTION_SERVER_LISTENER                = 13;
    //二维码监听
    int OPTION_QR_LISTENER                    = 14;
    //展示详细投屏信息
    int OPTION_SHOW_DETAIL_CAST_INFO          = 15;
    //设置播放器类型：PLAYER_DEFAULT/PLAYER_SYSTEM/PLAYER_IJK
    int OPTION_PLAYER_TYPE                    = 16;
    //Surface类型选择
    int OPTION_SURFACE_TYPE                   = 17;
    //授权回调
    int OPTION_AUTH_CALLBACK                  = 18;
    //设置镜像解码器
    int OPTION_MIRROR_DECODER                 = 19;
    //设置优先使用的IP
    int OPTION_PREFER_IP                      = 20;
    //设置播放器音量键类型
    int OPTION_SET_VOLUME_TYPE                = 21;
    //DMP
    int OPTION_DMPLISTENER                    = 22;
    //主动控制
    int OPTION_ACTIVECONTROL                  = 23;
    int OPTION_SERVERINFO                     = 24;
    //多机投屏开关
    int OPTION_MULTICAST                      = 25;

    //播放器类型 OPTION_PLAYER_TYPE
    int PLAYER_DEFAULT                  = 0;
    int PLAYER_SYSTEM                   = 1;
    int PLAYER_IJK                      = 2;

    //Surface相关配置 OPTION_SURFACE_TYPE
    //自动选择
    int SURFACE_AUTO                    = 0;
    int SURFACE_SURFACE_VIEW            = 1;
    int SURFACE_GLSURFACE_VIEW          = 2;

    //鉴权相关配置
    //0-免码
    int AUTH_MODE_FREE                  = 0;
    //1-固定码
    int AUTH_MODE_FIXED                 = 1;
    //2-随机码
    int AUTH_MODE_RANDOM                = 2;

    //语言相关配置
    //-1-跟随设备配置
    int LANG_SYSTEM                     = -1;
    //0-English
    int LANG_EN                         = 0;
    //1-简体中文
    int LANG_CH_SIMPLIFIED              = 1;
    //2-繁体中文
    int LANG_CH_TRADITIONAL             = 2;

    //显示模式
    //0-原始比例
    int DISPLAY_MODE_ORIGINAL           = 0;
    //1-全屏
    int DISPLAY_MODE_FULLSCREEN         = 1;

    //抢占类型
    int PREEMPT_CLOUD                   = 100;
    /**
     * These preempt values do not match ByteCastSink's. CLOUD/LOCAL are 100/101 here versus 0/1
     * there. RESTRICTED is 1 and AVOID_HARASS is 2 here, the reverse of ByteCastSink, so values
     * from one class cannot be passed where the other's are expected.
     */
    int PREEMPT_LOCAL                   = 101;
    //抢占模式
    //自由
    int PREEMPT_MODE_FREE               = 0;
    //受限
    int PREEMPT_MODE_RESTRICTED         = 1;
    //防骚扰
    int PREEMPT_MODE_AVOID_HARASS       = 2;

    //镜像解码器相关
    //自动选择
    int DECODER_AUTO                    = 0;
    //系统解码器
    int DECODER_SYSTEM                  = 1;
    //软解码器
    int DECODER_SOFTWARE                = 2;
    //海思解码器
    int DECODER_HISI                    = 3;
    //全志解码器
    int DECODER_ALL_WINNER              = 4;

    //投屏类型：URL类型
    int CAST_TYPE_URL   = 1;
    //投屏类型：镜像类型
    int CAST_TYPE_MIRROR= 2;

    //投屏MIME类型：Unknow
    int MIME_TYPE_UNKNOWN= 0;
    //投屏MIME类型：音频
    int MIME_TYPE_AUDIO = 101;
    //投屏MIME类型：视频
    int MIME_TYPE_VIDEO = 102;
    //投屏MIME类型：图片
    int MIME_TYPE_PHOTO = 103;
    //投屏MIME类型：文章
    int MIME_TYPE_ARTICLE=104;

    //IP选择 FOR OPTION_PREFER_IP
    //Auto
    int PREFER_IP_AUTO                   = 0;
    //AccessPoint
    int PREFER_IP_AP                     = 1;
    //Net
    int PREFER_IP_NET                    = 2;

    //播放器音量键类型 FOR OPTION_SET_VOLUME_TYPE
    //自动
    int VOLUME_AUTO                      = 0;
    //音乐音量
    int VOLUME_MUSIC                     = 1;
    //系统音量
    int VOLUME_SYSTEM                    = 2;
    //全部音量
    int VOLUME_ALL                       = 3;

    //Action

    //publishService
    int ACTION_PUBLISHSERVICE           = 0x1001;
    //startServer
    int ACTION_STARTSERVER              = 0x1002;
    //stopServer
    int ACTION_STOPSERVER               = 0x1003;
    //changeDeviceName
    int ACTION_CHANGEDEVICENAME         = 0x1004;
    //changeAuthMode
    int ACTION_CHANGEAUTHMODE           = 0x1005;
    //Start DMP Service
    int ACTION_DMP_START                = 0x2001;
    //Stop DMP Service
    int ACTION_DMP_STOP                 = 0x2002;
    //search device
    int ACTION_DMP_SEARCH               = 0x2003;
    //browse device
    int ACTION_DMP_BROWSEDEVICE         = 0x2004;
    //browse folder
    int ACTION_DMP_BROWSEFOLDER         = 0x2005;
    //user manager
    int ACTION_USER_MANAGER             = 0x2006;

    //MirrorResetStrategy
    //auto
    int MIRROR_RESET_AUTO               = 0;
    //on
    int MIRROR_RESET_OPEN               = 1;
    //close
    int MIRROR_RESET_CLOSE              = 2;
}
