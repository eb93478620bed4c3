package com.gizwits.gizwifisdk.enumration;

/**
 * 设备网络状态
 */
public enum GizWifiDeviceNetStatus {
	/**
	 * 离线
	 */
	GizDeviceOffline,
	/**
	 * 在线
	 */
	GizDeviceOnline,
	/**
	 * 可控（已登录）
	 */
	GizDeviceControlled

}
