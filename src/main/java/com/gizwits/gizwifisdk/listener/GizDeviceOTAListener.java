package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/**
 * Not an interface and not abstract: every callback has an empty body, so a subclass overrides
 * only the ones it needs and the rest do nothing when called.
 */
public class GizDeviceOTAListener {

	/**
	 * 调用upgradeDevice返回操作回调
	 * 
	 * @param result
	 *            错误码 取值范围： {@link GizWifiErrorCode}
	 * @param deviceID
	 *            设备did
	 */
    public void didUpgradeDevice(GizWifiErrorCode result, String deviceID) {
        
    }

	/**
	 * 调用checkDeviceUpdate返回操作回调
	 * 
	 * @param result
	 *            错误码 取值范围： {@link GizWifiErrorCode}
	 * @param deviceID
	 *            设备did
	 * @param needUpdate
	 *            是否有新版本
	 */
    public void didCheckDeviceUpdate(GizWifiErrorCode result, String deviceID,
			boolean needUpdate) {
        
    }

	/**
	 * 设备发现有新版本式，通知到APP
	 * 
	 * @param deviceID
	 *            设备did
	 */
    public void didNotifyDeviceUpdate(String deviceID) {
        
    }

	/**
	 * 设备OTA升级结果，通知到APP
	 * 
	 * @param deviceID
	 *            设备did
	 * @param upgradeStatus
	 *            升级结果 取值范围： {@link GizWifiErrorCode}
	 */
    public void didNotifyDeviceUpgradeStatus(String deviceID, GizWifiErrorCode upgradeStatus) {
        
    }

}
