/*
 * Holds the SDK's process-wide settings and state as static fields: session flags, the login uid
 * and token, service domains and ports, timeouts, the local daemon's address, log text prefixes,
 * and the integer codes of the messages the SDK exchanges. Request codes come in pairs: each odd
 * code is followed by its acknowledgement at the next even number, and the pairs are grouped by
 * area into number ranges. Notification codes sit in the 2000s and have no acknowledgement. The
 * non-final fields start with the defaults shown and are plain mutable statics, so any code in the
 * package that writes one changes it for every reader in the process.
 */
package com.gizwits.gizwifisdk.api;

import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import org.json.JSONObject;

/**
 * Declared without an access modifier, so even its public members can be reached by name only from
 * classes in com.gizwits.gizwifisdk.api.
 */
class Constant {

	/**
	 * Kept as a String, not a number, so the leading zero in 07 survives; read as a number it
	 * would become 7.17071821, as the trailing comment shows.
	 */
	public static final String ClientVersion = "07.17071821";// 7.17071821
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
	public final static String logfile = "GizSDKLog";
	/**
	 * Starts at 0; as an int it wraps from Integer.MAX_VALUE to Integer.MIN_VALUE if it is
	 * incremented that far without a reset.
	 */
	public static int sn = 0;
	/**
	 * Wifi名称
	 */
	public static String wifiname = "";
	public static String version = ".1";
	/**
	 * Daemon版本
	 */
	public static String DaemonVersion = "07.17042821";
	public static String productFilePath = "";
	/**
	 * openapi地址
	 */
	public static String openAPIDomain = "api.gizwits.com";
	/**
	 * 用户登录后拿到的uid
	 */
	public static String uid = "";
	/**
	 * 用户登录后拿到的token
	 */
	public static String token = "";
	/**
	 * 80 and 443 are the standard ports for HTTP and HTTPS, so the same openAPIDomain can be
	 * reached either way by picking one of these two.
	 */
	public static int openAPIPort = 80;
	public static int openAPISSLPort = 443;
	/**
	 * shorttime, longtime and notlongtime share one unit: longtime is 20 times shorttime (80000 /
	 * 4000) and notlongtime is 5 times shorttime (20000 / 4000).
	 */
	public static int shorttime = 4000;
	/**
	 * 长请求超时时间
	 */
	public static int longtime = 80000;
	public static int notlongtime = 20000;
	/**
	 * siteapi地址端口
	 */
	public static int sitePort = 80;

	public final static String DaemonNamePrefix = "GizWifiSDKDaemon";
	/**
	 * A classpath-style path with no leading slash and a trailing slash, so a file name can be
	 * appended directly: JarfileURL + "x" gives com/gizwits/gizwifisdk/api/files/x.
	 */
	public final static String JarfileURL = "com/gizwits/gizwifisdk/api/files/";
	public final static String JarfileResProperties = "files/res.properties";
	public final static String DaemonIP = "127.0.0.1";
	public final static int DaemonPort = 20017;
	public final static String CMCC = "CMCC";
	public final static String ChinaNet = "ChinaNet";
	public final static String ChinaUnicom = "ChinaUnicom";
	/**
	 * 互联网可达性检测域名
	 */
	public final static String InternetReachableDomain = "www.baidu.com";

	/**
	 * 当前连接的wifi SSID
	 */
	public static String wifissid = "";

	/**
	 * Each log prefix ends in a space, so text appended directly after it stays separated from the
	 * marker.
	 */
	protected final static String GizSDK_LOG_API_START = "Start => ";
	protected final static String GizSDK_LOG_API_END = "End <= ";
	protected final static String GizSDK_LOG_CALLBACK_READY = "Ready to callback, listener: ";
	protected final static String GizSDK_LOG_CALLBACK_START = "Callback begin, ";
	protected final static String GizSDK_LOG_CALLBACK_END = "Callback end";

	/**
	 * A float, so dividing an int by it is floating-point division: 4000 / MillSecond gives 4.0,
	 * and 1500 / MillSecond gives 1.5 rather than 1.
	 */
	protected final static float MillSecond = 1000f;
	/**
	 * Non-final and starting empty, unlike the final DaemonNamePrefix, so code in this package can
	 * replace it at run time.
	 */
	protected static String daemonname = "";

	protected final static String GizSoftapHotspotPrefix = "XPG-GAgent-";
	protected final static String DefaultGroupName = "Default";

	public final static int DAEMON_RUNNING_WAIT_TIME = 500;

	/**
	 * siteapi地址
	 */
	public static String siteDomain = "site.gizwits.com";
	/**
	 * SiteAPI调用成功后去session值
	 */
	public static String sid = "";
	/**
	 * Null until something assigns it, so a reader has to check for null before looking up any
	 * key.
	 */
	public static JSONObject cityJson = null;

	public static boolean autoSetDeviceDomain = false;
	
	/**
	 * Session codes run from 1001 to 1008. Each request is odd and its ACK is the request plus
	 * one, so HAND_SHAKE 1001 pairs with HAND_SHAKE_ACK 1002, and SET_MIN_CYCLE 1007 pairs with
	 * 1008.
	 */
	public final static int HAND_SHAKE = 1001;
	public final static int HAND_SHAKE_ACK = 1002;
	public final static int SET_LOG = 1003;
	public final static int SET_LOG_ACK = 1004;
	public final static int SYSTEM_EVENT_DETECTION = 1005;
	public final static int SYSTEM_EVENT_DETECTION_ACK = 1006;
	public final static int SET_MIN_CYCLE = 1007;
	public final static int SET_MIN_CYCLE_ACK = 1008;

	
	/**
	 * Device codes run from 1011 to 1046 with the same odd-request, even-ACK pairing; 1009 and
	 * 1010 are not assigned here.
	 */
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
	
	/**
	 * User codes run from 1051 to 1076, which leaves 1047 to 1050 unassigned between the device
	 * and user ranges.
	 */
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
	
	/**
	 * Codes 1091 to 1110 cover timer tasks, scheduler editing, cloud service and server info,
	 * still paired as a request and its ACK at plus one.
	 */
	public final static int CREATED_TIMER_TASK = 1091;
	public final static int CREATED_TIMER_TASK_ACK = 1092;
	public final static int GET_TIMER_TASK_LIST = 1093;
	public final static int GET_TIMER_TASK_LIST_ACK = 1094;
	public final static int DEL_TIMER_TASK = 1095;
	public final static int DEL_TIMER_TASK_ACK = 1096;
	public final static int GET_TIMER_TASK_STU = 1097;
	public final static int GET_TIMER_TASK_STU_ACK = 1098;
	public final static int EDIT_SCHEDULER = 1099;
	public final static int EDIT_SCHEDULER_ACK = 1100;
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
	
	/**
	 * Binding, sharing and message codes run from 1151 to 1172.
	 */
	public final static int GET_BINDING_USERS = 1151;
	public final static int GET_BINDING_USERS_ACK = 1152;
	public final static int UNBIND_GUESTUSER = 1153;
	public final static int UNBIND_GUESTUSER_ACK = 1154;
	public final static int GET_DEVICE_SHARINGINFOS = 1155;
	public final static int GET_DEVICE_SHARINGINFOS_ACK = 1156;
	public final static int SHARING_DEVICE = 1157;
	public final static int SHARING_DEVICE_ACK = 1158;
	public final static int REVOKE_DEVICESHARING = 1159;
	public final static int REVOKE_DEVICESHARING_ACK = 1160;
	public final static int ACCEPT_DEVICESHARING = 1161;
	public final static int ACCEPT_DEVICESHARING_ACK = 1162;
	public final static int CHECK_DEVICE_SHARING_INFO_BY_QRCODE = 1163;
	public final static int CHECK_DEVICE_SHARING_INFO_BY_QRCODE_ACK = 1164;
	public final static int ACCEPT_DEVICE_SHARING_BY_QRCODE = 1165;
	public final static int ACCEPT_DEVICE_SHARING_BY_QRCODE_ACK = 1166;
	public final static int MODIFY_SHARINGINFO = 1167;
	public final static int MODIFY_SHARINGINFO_ACK = 1168;
	public final static int QUERY_MESSAGE_LIST = 1169;
	public final static int QUERY_MESSAGE_LIST_ACK = 1170;
	public final static int MARK_MESSAGE_STATUS = 1171;
	public final static int MARK_MESSAGE_STATUS_ACK = 1172;
	
	/**
	 * The 1200s hold only two pairs: checking for a device update at 1201 and upgrading at 1203.
	 */
	public final static int CHECK_DEVICE_UPDATE = 1201;
	public final static int CHECK_DEVICE_UPDATE_ACK = 1202;
	public final static int UPGRADE_DEVICE = 1203;
	public final static int UPGRADE_DEVICE_ACK = 1204;

	/**
	 * Group codes run from 1301 to 1318, and the scene codes from 1331 follow the same pairing.
	 */
	public final static int ADD_GROUP = 1301;
	public final static int ADD_GROUP_ACK = 1302;
	public final static int EDIT_GROUP = 1303;
	public final static int EDIT_GROUP_ACK = 1304;
	public final static int REMOVE_GROUP = 1305;
	public final static int REMOVE_GROUP_ACK = 1306;
	public final static int UPDATE_GROUPS = 1307;
	public final static int UPDATE_GROUPS_ACK = 1308;
	public final static int ADD_DEVICE = 1309;
	public final static int ADD_DEVICE_ACK = 1310;
	public final static int REMOVE_DEVICE = 1311;
	public final static int REMOVE_DEVICE_ACK = 1312;
	public final static int UPDATE_GROUP_DEVICES = 1313;
	public final static int UPDATE_GROUP_DEVICES_ACK = 1314;
	public final static int DEVICE_WRITE = 1315;
	public final static int DEVICE_WRITE_ACK = 1316;
	public final static int QUERY_ALL_DEVICE = 1317;
	public final static int QUERY_ALL_DEVICE_ACK = 1318;
	
	/**
	 * ADD_SCENEE_ACK, at 1331 plus one, is the ACK of ADD_SCENE and has to be referred to by that
	 * exact name.
	 */
	public final static int ADD_SCENE = 1331;
	public final static int ADD_SCENEE_ACK = 1332;
	public final static int EDIT_SCENE = 1333;
	public final static int EDIT_SCENE_ACK = 1334;
	public final static int REMOVE_SCENE = 1335;
	public final static int REMOVE_SCENE_ACK = 1336;
	public final static int UPDATE_SCENES = 1337;
	public final static int UPDATE_SCENES_ACK = 1338;
	public final static int EDIT_SCENE_ITEMS = 1339;
	public final static int EDIT_SCENE_ITEMS_ACK = 1340;
	public final static int UPDATE_SCENE_ITEMS = 1341;
	public final static int UPDATE_SCENE_ITEMS_ACK = 1342;
	public final static int EXECUTE_SCENE = 1343;
	public final static int EXECUTE_SCENE_ACK = 1344;
	public final static int UPDATE_SCENE_STATUS = 1345;
	public final static int UPDATE_SCENE_STATUS_ACK = 1346;
	public final static int QUERY_ALL_SCENE_ITEMS_LIST = 1347;
	public final static int QUERY_ALL_SCENE_ITEMS_LIST_ACK = 1348;
	
	/**
	 * The notification codes are listed out of numeric order and take the values 2001 to 2012 and
	 * 2021 with no duplicates; unlike the requests above, none has a paired ACK constant.
	 */
	public final static int DID_NOTIFY_DEVICEUPDATE = 2007;
	public final static int DID_NOTIFY_DEVICEUPGRADESTATUS = 2009;
	public final static int DEVICE_STATUS_NOTIFY = 2006;
	public final static int PRODUCTION_DATA_POINTS_NOTIFY = 2004;
	public final static int SUBDEVICE_LIST_NOTIFY = 2002;
	public final static int DEVICE_NETSTATUS_NOTIFY = 2003;
	public final static int DEVICE_BIND_OR_UNBIND_NOTIFY = 2005;
	public final static int DEVICE_CONFIG_RESULT_NOTIFY = 2010;
	public final static int DEVICE_DOMAIN_SWITCH_PUSH = 2011;
	public final static int LOG_DEVELOP_ON_OFF = 2012;
	public final static int GROUP_LIST_UPDATED = 2021;
	public final static int DEVICE_LIST_NOTIFY = 2001;
	public final static int EVENT_NOTIFY = 2008;
	
	/**
	 * A single shared slot for a listener and one for a device, both null until assigned. A plain
	 * GizWifiDeviceListener has empty callbacks, so one stored here without overrides handles
	 * every event by doing nothing.
	 */
	public static GizWifiDeviceListener mListener = null;
	public static GizWifiDevice device = null;
	/**
	 * 标记设备是否处理配置中
	 */
	public static boolean isconfigMode = false;
	public static boolean isautoSetApi = false;
}
