/*
 * Extends the device with a local Bluetooth path: status reads and writes go over Bluetooth only
 * while the device is both seen locally and connected, and otherwise fall back to the parent's
 * behaviour. setBleStatus works out the network status from the shared engine's filter list, scan
 * list and current connection, and posts a message when that status changes. Results from the
 * engine reach a main-thread handler as messages: a connect reply, a status change, or a data
 * payload that is then parsed and passed to the listener callbacks.
 */
package com.gizwits.gizwifisdk.api;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GizWifiBleDevice extends GizWifiDevice{
	
	public static final int MSG_LOGIN_ACK = 1; // 登录应答
	public static final int MSG_UPDATE_BLE_STATUS = 2; // 更新设备网络状态
	public static final int MSG_RECEIVE_DATA = 3;
	
	
	/**
	 * The engine is a singleton, so every instance reads and changes the same filter list, scan
	 * list and connection.
	 */
	BluetoothChannelEngine bluetoothChannelEngine = BluetoothChannelEngine.getInstance();
	/**
	 * Set to true by setBleStatus only when the device's MAC appears in the scan list or matches
	 * the connected device.
	 */
	boolean isBlueLocal;
	
	public Handler getBleHandler() {
		return bleHandler;
	}
	
	public boolean isBlueLocal() {
		return isBlueLocal;
	}

	public void setBlueLocal(boolean isBlueLocal) {
		this.isBlueLocal = isBlueLocal;
	}

	/**
	 * Bound to the main looper, so listener callbacks always run on the main thread, whichever
	 * thread sent the message.
	 */
	Handler bleHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_ACK: {
				GizWifiErrorCode errorCode = (GizWifiErrorCode) msg.obj;
				onDidConnectBle(errorCode);
				break;
			}
			case MSG_UPDATE_BLE_STATUS: {
				onDidUpdateNetStatus(getNetStatus());
				break;
			}
			case MSG_RECEIVE_DATA: {
				Bundle bundle = msg.getData();
				int sn = bundle.getInt("sn");
				// The error code arrives as an enum name string; Enum.valueOf throws if the string
				// names no constant.
				GizWifiErrorCode eCode = GizWifiErrorCode.valueOf(bundle.getString("errorCode"));
				if(eCode == GizWifiErrorCode.GIZ_SDK_SUCCESS){
					// The key string must match the one the sender uses exactly, or the payload
					// reads as null.
					byte[] business = bundle.getByteArray("bussiness");
					// An empty or missing payload still counts as success, but it is reported with
					// null maps.
					if(business == null || business.length == 0){
						onDidReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiBleDevice.this, null,null, null, sn);
					}else{
						getP0CmdJson(business, sn);
					}
				}else{
					onDidReceiveData(eCode, GizWifiBleDevice.this, null,null, null, sn);
				}
				break;
				
			}
			}
		}
	};

	@Override
	protected void updateDataRecive(Message msg) {
		super.updateDataRecive(msg);
	}

	/**
	 * 蓝牙设备连接回调方法，收到此回调后即可对设备进行监控和操作
	 */
	protected void onDidConnectBle(GizWifiErrorCode errorCode) {
		SDKLog.d(errorCode.name());
		if (mListener != null) {
			mListener.didConnectBle(errorCode,this);
		}
	}

	/**
	 * 尝试连接蓝牙设备
	 */
	public void connectBle() {
		// Failure is reported through the callback rather than thrown, so callers always hear
		// back.
		if (getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline || !isBlueLocal) {
			onDidConnectBle(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY);
			return;
		}
		bluetoothChannelEngine.connectDevice(getMacAddress(), false);
	}
	
	@Override
	protected void syncDeviceInfoFromJson(JSONObject jsonObject)throws JSONException {
		super.syncDeviceInfoFromJson(jsonObject);
		// Adds the device to the engine's filter before setBleStatus, because setBleStatus checks
		// that list.
		bluetoothChannelEngine.setFilterMacList(this);
		setBleStatus();
	}
	
	/**
	 * Example: if the MAC is in the filter, the status starts as offline, becomes online if the
	 * MAC is found in the scan, and becomes controlled if it is also the connected device. If the
	 * MAC is not in the filter, the status stays as it was.
	 */
	public void setBleStatus() {
		GizWifiDeviceNetStatus gizWifiDeviceNetStatus = getNetStatus();
		setBlueLocal(false);
		if (bluetoothChannelEngine.getFilterMacList().contains(getMacAddress())) {
			List<BluetoothDevice> scanBleDeviceList = BluetoothChannelEngine.getInstance().getScanDeviceList();
			setNetStatus(GizWifiDeviceNetStatus.GizDeviceOffline);
			for (int i = 0; i < scanBleDeviceList.size(); i++) {
				String mac = scanBleDeviceList.get(i).getAddress();
				if (Utils.isMacEqual(mac, getMacAddress())) {
					setBlueLocal(true);
					setNetStatus(GizWifiDeviceNetStatus.GizDeviceOnline);
					break;
				}
			}

			BluetoothDevice connectDevice = bluetoothChannelEngine.getConnectDevice();
			boolean isConnected = bluetoothChannelEngine.isConnected();
			if (connectDevice != null && Utils.isMacEqual(getMacAddress(), connectDevice.getAddress()) && isConnected) {
				setBlueLocal(true);
				setNetStatus(GizWifiDeviceNetStatus.GizDeviceControlled);
			}

		}
		// Compares against the status captured on entry, so listeners hear only about real
		// changes.
		if(gizWifiDeviceNetStatus != getNetStatus()){
			bleHandler.sendEmptyMessage(MSG_UPDATE_BLE_STATUS);
		}
	}
	
	@Override
	public void getDeviceStatus(List<String> attrs) {
		// Bluetooth is used only in the controlled state; online-but-unconnected devices take the
		// parent path.
		if(isBlueLocal && getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled){
			getStatusP0Data(attrs);
		}else{
			super.getDeviceStatus(attrs);
		}
	}
	@Override
	protected void receiveStatusP0Data(byte[] p0Data) {
		// Status queries go out with sn 0, while writes keep the caller's sn.
		bluetoothChannelEngine.controlDeviceWithOutDid(p0Data,0);
	}
	@Override
	protected void receiveP0Data(byte[] p0Data,int sn) {
		bluetoothChannelEngine.controlDeviceWithOutDid(p0Data,sn);
	}
	
	@Override
	protected void receiveJsonData(JSONObject jsonObject, int sn) {
		try {
			// Index 0 holds the data map and index 1 the attribute map. On a JSONException no
			// callback is sent.
			List<ConcurrentHashMap<String, Object>> maps = parseDeviceStatusForKey(jsonObject, "attrStatus");
			ConcurrentHashMap<String, Object> dataMap = maps.get(0);
			ConcurrentHashMap<String, Object> attrMap = maps.get(1);
			List<ConcurrentHashMap<String, Object>> adapterMaps = parseDeviceStatusForKey(jsonObject, "adapterAttrStatus");
			ConcurrentHashMap<String, Object> adapterAttrMap = adapterMaps.get(1);
			onDidReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, dataMap,attrMap, adapterAttrMap, sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void write(ConcurrentHashMap<String, Object> data, int sn) {
		if(isBlueLocal && getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled){
			getP0Data(data, sn);
		}else{
			super.write(data, sn);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates this object. Message
	 * 1 reports a timeout through the same connect callback.
	 */
	Handler timeoutHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				onDidConnectBle(GizWifiErrorCode.GIZ_SDK_REQUEST_TIMEOUT);
				break;
			}
			}
		}
	};
	
}
