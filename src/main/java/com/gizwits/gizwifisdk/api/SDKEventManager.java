/*
 * Holds the process-wide device list and starts the SDK. startWithContext sets the product file
 * folder and starts BluetoothChannelEngine, and syncDeviceListFromJson creates or updates one
 * device per cloud entry, matched by MAC.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 入口：启动蓝牙引擎，保存 SDK 的设备列表。两个方法都在主线程调用。
 */
public class SDKEventManager {

	private static SDKEventManager mInstance;

	private final List<GizWifiDevice> deviceList = new CopyOnWriteArrayList<GizWifiDevice>();

	public static synchronized SDKEventManager getInstance() {
		if (mInstance == null) {
			mInstance = new SDKEventManager();
		}
		return mInstance;
	}

	public List<GizWifiDevice> getDeviceList() {
		return deviceList;
	}

	/**
	 * 启动 SDK：产品文件目录设为 app 的 files 目录，蓝牙引擎按产品 productKey 开始扫描
	 *
	 * @param context
	 * @param bleProductKeys
	 *            app 的蓝牙产品 productKey
	 */
	public void startWithContext(Context context, List<String> bleProductKeys) {
		// Must run before any write or reply decode, since GizWifiDevice reads product files from
		// this path.
		Constant.productFilePath = context.getFilesDir().getAbsolutePath();
		BluetoothChannelEngine.getInstance().initEngine(context, bleProductKeys);
	}

	/**
	 * 同步云端下发的设备信息，按 MAC 找到或新建蓝牙设备
	 *
	 * @param deviceInfos
	 *            每项含 mac、product_key、is_online
	 */
	public void syncDeviceListFromJson(JSONArray deviceInfos) throws JSONException {
		for (int i = 0; i < deviceInfos.length(); i++) {
			JSONObject deviceInfo = deviceInfos.getJSONObject(i);
			String mac = deviceInfo.getString("mac");
			GizWifiDevice device = null;
			// There is no break, so if several devices match, the last one is updated.
			for (GizWifiDevice gizWifiDevice : deviceList) {
				if (Utils.isMacEqual(gizWifiDevice.getMacAddress(), mac)) {
					device = gizWifiDevice;
				}
			}
			// An unknown MAC always becomes a GizWifiBleDevice. An entry missing "mac" throws
			// before anything is added for it.
			if (device == null) {
				device = new GizWifiBleDevice();
				deviceList.add(device);
			}
			device.syncDeviceInfoFromJson(deviceInfo);
		}
	}
}
