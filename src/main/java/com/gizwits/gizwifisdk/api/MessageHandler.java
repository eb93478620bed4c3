/*
 * Relays BLE status changes to devices on the main thread. One lazily created instance owns a
 * main-looper Handler, and each MSG_UPDATE_BLE_STATUS calls setBleStatus on every GizWifiBleDevice
 * in the SDK device list.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * SDK 消息处理，运行在主线程
 */
class MessageHandler {

	static final int MSG_UPDATE_BLE_STATUS = 8; // 蓝牙扫描、连接或开关变化

	private static MessageHandler mInstance;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Other message codes are ignored.
			if (msg.what == MSG_UPDATE_BLE_STATUS) {
				for (GizWifiDevice device : SDKEventManager.getInstance().getDeviceList()) {
					if (device instanceof GizWifiBleDevice) {
						((GizWifiBleDevice) device).setBleStatus();
					}
				}
			}
		}
	};

	public static synchronized MessageHandler getSingleInstance() {
		if (mInstance == null) {
			mInstance = new MessageHandler();
		}
		return mInstance;
	}

	public Handler getHandler() {
		return handler;
	}
}
