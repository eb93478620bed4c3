package com.gizwits.gizwifisdk.enumration;

/**
 * 该枚举值描述了该用户在绑定设备的持有者类型
 */
public enum GizDeviceSharingUserRole {
	/**
	 * 普通设备持有者
	 */
	GizDeviceSharingNormal,
	/**
	 * 特殊设备持有者
	 */
	GizDeviceSharingSpecial,
	/**
	 * 设备拥有者
	 */
	GizDeviceSharingOwner,
	/**
	 * 设备访客（没有被绑定）
	 */
	GizDeviceSharingGuest

}
