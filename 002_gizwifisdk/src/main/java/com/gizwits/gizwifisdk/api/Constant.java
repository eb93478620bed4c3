package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import org.json.JSONObject;

/**
 * Process-wide state and message codes. The non-final fields are plain statics with no locking, so
 * an assignment anywhere is seen by every later reader. Values such as uid and token keep their
 * content until overwritten.
 */
class Constant {

	/**
	 * 当前client版本号
	 */
	public final static String ClientVersion = "05.16110915";

	public static boolean isfinish = true;

	public static boolean netping = true;

	public static boolean netdisable = false;

	/**
	 * 是否退到后台
	 */
	public static boolean isBackGround = false;

	/**
	 * 是否握手成功
	 */
	public static boolean ishandshake = false;

	/**
	 * 是否连接远端
	 */
	public static boolean isconnected = false;

	/**
	 * 是否从远端断开连接
	 */
	public static boolean isdisconnected = false;


	public static final String logfile = "GizSDKLog";

	/**
	 * Wifi名称
	 */
	public static String wifiname = "";


	/**
	 * Daemon版本
	 */
	public static String DaemonVersion = "00.16042714";

	public static String productFilePath = "";

	/**
	 * openapi地址
	 */
	public static String openAPIDomain = "api.gizwits.com";
	/**
	 * siteapi地址
	 */
	public static String siteDomain = "site.gizwits.com";
	/**
	 * siteapi地址端口
	 */
	public static int sitePort = 80;
	/**
	 * 用户登录后拿到的uid
	 */
	public static String uid = "";
	/**
	 * 用户登录后拿到的token
	 */
	public static String token = "";
	/**
	 * 接口端口
	 */
	public static int openAPIPort = 80;
	/**
	 * 短请求超时时间
	 */
	public static int shorttime = 5000;
	/**
	 * 长请求超时时间
	 */
	public static int longtime = 80000;
	/**
	 * SiteAPI调用成功后去session值
	 */
	public static String sid = "";

	public static final String DaemonNamePrefix = "GizWifiSDKDaemon";

	/**
	 * Resource path inside the jar, with a trailing slash so a file name can be appended directly.
	 */
	public static final String JarfileURL = "com/gizwits/gizwifisdk/api/files/";

	/**
	 * Relative to the api package, so JarfileURL plus res.properties names the same entry:
	 * com/gizwits/gizwifisdk/api/files/res.properties.
	 */
	public static final String JarfileResProperties = "files/res.properties";

	/**
	 * Loopback address, so the daemon is reached only on this same host, at DaemonPort.
	 */
	public static final String DaemonIP = "127.0.0.1";

	public static final int DaemonPort = 20017;

	public static final String CMCC = "CMCC";

	public static final String ChinaNet = "ChinaNet";

	public static final String ChinaUnicom = "ChinaUnicom";

	/**
	 * 互联网可达性检测域名
	 */
	public final static String InternetReachableDomain = "www.baidu.com";

	/**
	 * 当前连接的wifi SSID
	 */
	public static String wifissid = "";

	/**
	 * Log prefixes. The first four end with a separator so the caller's text follows directly; the
	 * end marker stands alone.
	 */
	protected final static String GizSDK_LOG_API_START = "Start => ";
	protected final static String GizSDK_LOG_API_END = "End <= ";
	protected final static String GizSDK_LOG_CALLBACK_READY = "Ready to callback, listener: ";
	protected final static String GizSDK_LOG_CALLBACK_START = "Callback begin, ";
	protected final static String GizSDK_LOG_CALLBACK_END = "Callback end";

	/**
	 * Float so that dividing a millisecond count keeps the fraction: 1500 / MillSecond gives 1.5,
	 * while integer 1500 / 1000 gives 1.
	 */
	protected final static float MillSecond = 1000;

	protected static String daemonname = "";

	protected final static String GizSoftapHotspotPrefix = "XPG-GAgent-";

	protected final static String DefaultGroupName = "Default";

	public static final int DAEMON_RUNNING_WAIT_TIME = 500;

	public static int sn = 0;

	/**
	 * 返回用户地址信息表
	 */
	public static JSONObject cityJson = null;

	/**
	 * Single shared slots, null until assigned. Storing a new listener or device replaces the
	 * previous one for every caller.
	 */
	public static GizWifiDeviceListener mListener;

	public static GizWifiDevice device;

	/**
	 * 标记设备是否处理配置中
	 */
	public static boolean isconfigMode = false;

	/**
	 * Request codes are odd and each ACK is its request plus one, e.g. DEVICE_CONTROL 1035 is
	 * answered by 1036. Keep that pairing when adding a code. 1009-1010, 1047-1050 and 1077-1090
	 * are not used.
	 */
	public final static int HAND_SHAKE = 1001;

	public final static int HAND_SHAKE_ACK = 1002;

	public final static int SET_LOG = 1003;

	public final static int SET_LOG_ACK = 1004;

	public final static int SYSTEM_EVENT_DETECTION = 1005;

	public final static int SYSTEM_EVENT_DETECTION_ACK = 1006;

	public final static int SET_MIN_CYCLE = 1007;

	public final static int SET_MIN_CYCLE_ACK = 1008;

	public final static int DEVICE_CONFIG = 1011;

	public final static int DEVICE_CONFIG_ACK = 1012;

	public final static int GET_DEVICE_SOFTAP_SSIDLIST = 1013;

	public final static int GET_DEVICE_SOFTAP_SSIDLIST_ACK = 1014;

	public final static int GET_BOUND_DEVICES = 1015;

	public final static int GET_BOUND_DEVICES_ACK = 1016;

	public final static int GET_PRODUCTION_DATAPOINT = 1017;

	public final static int GET_PRODUCTION_DATAPOINT_ACK = 1018;

	public final static int GET_SUBDEVICES = 1019;

	public final static int GET_SUBDEVICES_ACK = 1020;

	public final static int ADD_SUBDEVICE = 1021;

	public final static int ADD_SUBDEVICE_ACK = 1022;

	public final static int REMOVE_SUBDEVICE = 1023;

	public final static int REMOVE_SUBDEVICE_ACK = 1024;

	public final static int DEVICE_BIND = 1025;

	public final static int DEVICE_BIND_ACK = 1026;

	public final static int DEVICE_UNBIND = 1027;

	public final static int DEVICE_UNBIND_ACK = 1028;

	public final static int DEVICE_SUBSCRIBE = 1029;

	public final static int DEVICE_SUBSCRIBE_ACK = 1030;

	public final static int DEVICE_UNSUBSCRIBE = 1031;

	public final static int DEVICE_UNSUBSCRIBE_ACK = 1032;

	public final static int GET_DEVICE_STATUS = 1033;

	public final static int GET_DEVICE_STATUS_ACK = 1034;

	public final static int DEVICE_CONTROL = 1035;

	public final static int DEVICE_CONTROL_ACK = 1036;

	public final static int GET_DEVICE_HARDWARE_INFO = 1037;

	public final static int GET_DEVICE_HARDWARE_INFO_ACK = 1038;

	public final static int EXIT_PRODUCTION_TEST_MODE = 1039;

	public final static int EXIT_PRODUCTION_TEST_MODE_ACK = 1040;

	public final static int CHANGE_DEVICE_THINGS = 1041;

	public final static int CHANGE_DEVICE_THINGS_ACK = 1042;

	public final static int FAR_DEVICE_BOUND = 1043;

	public final static int FAR_DEVICE_BOUND_ACK = 1044;

	public final static int QRCODE_DEVICE_BOUND = 1045;

	public final static int QRCODE_DEVICE_BOUND_ACK = 1046;

	public final static int USER_LOGIN = 1051;

	public final static int USER_LOGIN_ACK = 1052;

	public final static int USER_REGISTER = 1053;

	public final static int USER_REGISTER_ACK = 1054;

	public final static int RESET_USER_PASSWORD = 1055;

	public final static int RESET_USER_PASSWORD_ACK = 1056;

	public final static int CHANGE_USER_PASSWORD = 1057;

	public final static int CHANGE_USER_PASSWORD_ACK = 1058;

	public final static int CHANGE_USER_INFO = 1059;

	public final static int CHANGE_USER_INFO_ACK = 1060;

	public final static int ANONYMOUS_USER_TRANSFER = 1061;

	public final static int ANONYMOUS_USER_TRANSFER_ACK = 1062;

	public final static int GET_CAPTCHA_CODE = 1063;

	public final static int GET_CAPTCHA_CODE_ACK = 1064;

	public final static int REQUEST_SMS_CODE = 1065;

	public final static int REQUEST_SMS_CODE_ACK = 1066;

	public final static int VERIFY_SMS_CODE = 1067;

	public final static int VERIFY_SMS_CODE_ACK = 1068;

	public final static int GET_USER_INFO = 1069;

	public final static int GET_USER_INFO_ACK = 1070;

	public final static int NEW_REQUEST_SMS_CODE = 1071;

	public final static int NEW_REQUEST_SMS_CODE_ACK = 1072;

	public final static int CHANNEL_ID_BIND = 1073;

	public final static int CHANNEL_ID_BIND_ACK = 1074;

	public final static int CHANNEL_ID_UNBIND = 1075;

	public final static int CHANNEL_ID_UNBIND_ACK = 1076;

	public final static int CREATED_TIMER_TASK = 1091;

	public final static int CREATED_TIMER_TASK_ACK = 1092;

	public final static int GET_TIMER_TASK_LIST = 1093;

	public final static int GET_TIMER_TASK_LIST_ACK = 1094;

	public final static int DEL_TIMER_TASK = 1095;

	public final static int DEL_TIMER_TASK_ACK = 1096;

	public final static int GET_TIMER_TASK_STU = 1097;

	public final static int GET_TIMER_TASK_STU_ACK = 1098;

	public final static int SWITCH_CLOUD_SERVICE = 1101;

	public final static int SWITCH_CLOUD_SERVICE_ACK = 1102;

	public final static int GET_CURRENT_CLOUD_SERVICE = 1103;

	public final static int GET_CURRENT_CLOUD_SERVICE_ACK = 1104;

	public final static int GET_CITY_DOMAIN = 1105;

	public final static int GET_CITY_DOMAIN_ACK = 1106;

	public final static int GET_DEVICE_FROM_SERVERINFO = 1107;

	public final static int GET_DEVICE_FROM_SERVERINFO_ACK = 1108;

	public final static int SET_DEVICE_SERVERINFO = 1109;

	public final static int SET_DEVICE_SERVERINFO_ACK = 1110;

	public final static int CHECK_DEVICE_UPDATE = 1201;

	public final static int CHECK_DEVICE_UPDATE_ACK = 1202;

	public final static int UPGRADE_DEVICE = 1203;

	public final static int UPGRADE_DEVICE_ACK = 1204;

	/**
	 * Notification codes lie in 2001-2010, are declared out of numeric order, and have no ACK
	 * counterpart.
	 */
	public final static int DID_NOTIFY_DEVICEUPDATE = 2007;

	public final static int DID_NOTIFY_DEVICEUPGRADESTATUS = 2009;

	public final static int DEVICE_STATUS_NOTIFY = 2006;

	public final static int PRODUCTION_DATA_POINTS_NOTIFY = 2004;

	public final static int SUBDEVICE_LIST_NOTIFY = 2002;

	public final static int DEVICE_NETSTATUS_NOTIFY = 2003;

	public final static int DEVICE_BIND_OR_UNBIND_NOTIFY = 2005;

	public final static int DEVICE_CONFIG_RESULT_NOTIFY = 2010;

	public final static int DEVICE_LIST_NOTIFY = 2001;

	public final static int EVENT_NOTIFY = 2008;

}
