package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiBleDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Not an interface and not abstract: every callback has an empty body, so a subclass overrides
 * only the ones it needs.
 */
public class GizWifiDeviceListener {

	/**
	 * 调用connectBle返回操作回调
	 *
	 * @param result
	 *            错误码 取值范围： {@link GizWifiErrorCode}
	 * @param device
	 *            蓝牙设备
	 */
	public void didConnectBle(GizWifiErrorCode result, GizWifiBleDevice device) {

	}

	/**
	 * 设备网络状态变化，通知到APP
	 *
	 * @param device
	 *            设备
	 * @param netStatus
	 *            网络状态
	 */
	public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {

	}

	/**
	 * 调用write、getDeviceStatus返回操作回调，设备上报也由此通知到APP
	 *
	 * @param result
	 *            错误码 取值范围： {@link GizWifiErrorCode}
	 * @param device
	 *            设备
	 * @param dataMap
	 *            数据点，以 "data" 为键包裹
	 * @param attrMap
	 *            数据点
	 * @param adapterAttrMap
	 *            适配数据点
	 * @param sn
	 *            命令序号，状态查询和设备上报为 0
	 */
	public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, ConcurrentHashMap<String, Object> attrMap,
			ConcurrentHashMap<String, Object> adapterAttrMap, int sn) {

	}
}
