/*
 * Describes a device from its cloud info and translates between app value maps and P0 byte frames,
 * using the data points in the product file. A write goes through getP0Data: it loads the points
 * with readDataPoints, packs flags and values with DataPoint.write and passes the frame to the
 * subclass's receiveP0Data. A device reply comes back through getP0CmdJson, which decodes every
 * point with DataPoint.read into JSON for receiveJsonData, and parseDeviceStatusForKey turns that
 * JSON into maps. Both directions read the file under Constant.productFilePath, so
 * startWithContext must set that path first.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Message;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 设备基类：设备信息、网络状态、监听，以及按产品数据点编解码 P0
 */
public abstract class GizWifiDevice {

	/**
	 * The first byte of every frame is one of these action codes.
	 */
	private static final byte P0_WRITE = 0x01;
	private static final byte P0_READ = 0x02;
	private static final byte P0_READ_ACK = 0x03;
	private static final byte P0_REPORT = 0x04;

	protected GizWifiDeviceListener mListener;

	private String macAddress;
	private String productKey;
	private GizWifiDeviceNetStatus netStatus = GizWifiDeviceNetStatus.GizDeviceOffline;

	public void setListener(GizWifiDeviceListener listener) {
		mListener = listener;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getProductKey() {
		return productKey;
	}

	public GizWifiDeviceNetStatus getNetStatus() {
		return netStatus;
	}

	protected void setNetStatus(GizWifiDeviceNetStatus netStatus) {
		this.netStatus = netStatus;
	}

	/**
	 * 从云端设备信息同步：mac、product_key、is_online
	 */
	protected void syncDeviceInfoFromJson(JSONObject jsonObject) throws JSONException {
		macAddress = jsonObject.getString("mac");
		productKey = jsonObject.getString("product_key");
		// Sets the status directly without calling onDidUpdateNetStatus, so a sync alone sends no
		// callback. A missing key throws JSONException after the earlier fields are already set.
		netStatus = jsonObject.getBoolean("is_online") ? GizWifiDeviceNetStatus.GizDeviceOnline
				: GizWifiDeviceNetStatus.GizDeviceOffline;
	}

	protected void onDidUpdateNetStatus(GizWifiDeviceNetStatus status) {
		// With no listener set, the event is dropped, not queued.
		if (mListener != null) {
			mListener.didUpdateNetStatus(this, status);
		}
	}

	protected void onDidReceiveData(GizWifiErrorCode result, GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap, ConcurrentHashMap<String, Object> attrMap,
			ConcurrentHashMap<String, Object> adapterAttrMap, int sn) {
		if (mListener != null) {
			mListener.didReceiveData(result, device, dataMap, attrMap, adapterAttrMap, sn);
		}
	}

	protected void updateDataRecive(Message msg) {
	}

	/**
	 * 本地不可控时没有其他通道，立即回调设备未就绪
	 */
	public void write(ConcurrentHashMap<String, Object> data, int sn) {
		// Answers at once on the calling thread, with null maps and the caller's sn.
		onDidReceiveData(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY, this, null, null, null, sn);
	}

	public void getDeviceStatus(List<String> attrs) {
		onDidReceiveData(GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_READY, this, null, null, null, 0);
	}

	protected abstract void receiveP0Data(byte[] p0Data, int sn);

	protected abstract void receiveStatusP0Data(byte[] p0Data);

	protected abstract void receiveJsonData(JSONObject jsonObject, int sn);

	/**
	 * 查询设备全部状态
	 */
	protected void getStatusP0Data(List<String> attrs) {
		// Always sends the single byte 0x02, so attrs has no effect on the request.
		receiveStatusP0Data(new byte[] { P0_READ });
	}

	/**
	 * 写数据点：0x01、可写数据点标志位、状态区（到最后一个可写数据点为止）
	 */
	protected void getP0Data(ConcurrentHashMap<String, Object> data, int sn) {
		List<DataPoint> dataPoints = readDataPoints();
		// A missing or unparsable product file ends the write here, with no listener callback.
		if (dataPoints == null) {
			return;
		}
		List<DataPoint> writable = new ArrayList<DataPoint>();
		int end = 0;
		for (DataPoint dataPoint : dataPoints) {
			if ("status_writable".equals(dataPoint.type)) {
				writable.add(dataPoint);
				end = Math.max(end, dataPoint.end());
			}
		}
		// One flag bit per writable point, rounded up to whole bytes: 1 to 8 points take one byte
		// and 9 take two.
		int flagLength = (writable.size() + 7) / 8;
		// The frame is the action byte, the flags, then the status zone up to the end of the last
		// writable point. In the lamp product, flagLength 1 and end 2 give 4 bytes, and writing
		// LED_OnOff true with Brightness 80 yields 01 03 01 50.
		byte[] p0 = new byte[1 + flagLength + end];
		p0[0] = P0_WRITE;
		for (int i = 0; i < writable.size(); i++) {
			DataPoint dataPoint = writable.get(i);
			Object value = data.get(dataPoint.name);
			if (value != null) {
				// Flag bytes fill from the last one backward: with 9 writable points, point 0 sets
				// bit 0 of p0[2] and point 8 sets bit 0 of p0[1]. Keys absent from data leave both
				// their flag and their value zero.
				p0[flagLength - i / 8] |= 1 << (i % 8);
				dataPoint.write(p0, 1 + flagLength, value);
			}
		}
		receiveP0Data(p0, sn);
	}

	/**
	 * 设备应答（0x03）或上报（0x04）的状态区转为 {"attrStatus":{}, "adapterAttrStatus":{}}
	 */
	protected void getP0CmdJson(byte[] p0, int sn) {
		// Any other action byte is logged and dropped, with no callback.
		if (p0[0] != P0_READ_ACK && p0[0] != P0_REPORT) {
			SDKLog.e("unknown p0 action: " + p0[0]);
			return;
		}
		List<DataPoint> dataPoints = readDataPoints();
		if (dataPoints == null) {
			return;
		}
		try {
			JSONObject attrStatus = new JSONObject();
			for (DataPoint dataPoint : dataPoints) {
				// Replies carry no flag bytes, so the status zone starts at index 1, and read-only
				// points are decoded too.
				attrStatus.put(dataPoint.name, dataPoint.read(p0, 1));
			}
			JSONObject json = new JSONObject();
			json.put("attrStatus", attrStatus);
			json.put("adapterAttrStatus", new JSONObject());
			receiveJsonData(json, sn);
		} catch (JSONException e) {
			SDKLog.e("p0 to json: " + e.getMessage());
		}
	}

	/**
	 * @return 0：以 "data" 包裹的数据点，1：数据点
	 */
	protected List<ConcurrentHashMap<String, Object>> parseDeviceStatusForKey(JSONObject jsonObject, String key)
			throws JSONException {
		// Throws JSONException if key is absent. Both returned maps share the one values map, so
		// changing one changes the other.
		JSONObject status = jsonObject.getJSONObject(key);
		ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();
		Iterator<String> names = status.keys();
		while (names.hasNext()) {
			String name = names.next();
			values.put(name, status.get(name));
		}
		ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
		data.put("data", values);
		List<ConcurrentHashMap<String, Object>> maps = new ArrayList<ConcurrentHashMap<String, Object>>();
		maps.add(data);
		maps.add(values);
		return maps;
	}

	/**
	 * 读取产品文件 productFilePath/productKey.json 中的数据点，失败时返回 null
	 */
	private List<DataPoint> readDataPoints() {
		File file = new File(Constant.productFilePath, productKey + ".json");
		try {
			JSONArray entities = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
					.getJSONArray("entities");
			List<DataPoint> dataPoints = new ArrayList<DataPoint>();
			for (int i = 0; i < entities.length(); i++) {
				JSONArray attrs = entities.getJSONObject(i).getJSONArray("attrs");
				for (int j = 0; j < attrs.length(); j++) {
					dataPoints.add(new DataPoint(attrs.getJSONObject(j)));
				}
			}
			return dataPoints;
		} catch (IOException | JSONException e) {
			SDKLog.e("product file " + file + ": " + e);
			return null;
		}
	}

	/**
	 * 产品数据点：名称、类型、在状态区中的位置和数值换算
	 */
	private static class DataPoint {
		final String name;
		final String type;
		final String dataType;
		final int byteOffset;
		final int bitOffset;
		final int len;
		final boolean isBit;
		final double ratio;
		final double addition;

		DataPoint(JSONObject attr) throws JSONException {
			name = attr.getString("name");
			type = attr.getString("type");
			dataType = attr.getString("data_type");
			JSONObject position = attr.getJSONObject("position");
			byteOffset = position.getInt("byte_offset");
			// bit_offset may be absent and then defaults to 0; the other position keys, name, type
			// and data_type throw JSONException if missing.
			bitOffset = position.optInt("bit_offset");
			len = position.getInt("len");
			isBit = "bit".equals(position.getString("unit"));
			JSONObject spec = attr.optJSONObject("uint_spec");
			// Without uint_spec, raw and value are the same: ratio 1, addition 0.
			ratio = spec == null ? 1 : spec.optDouble("ratio", 1);
			addition = spec == null ? 0 : spec.optDouble("addition", 0);
		}

		/** 在状态区中的结束字节 */
		int end() {
			// A bit point is taken to lie inside its one byte, whatever its len.
			return isBit ? byteOffset + 1 : byteOffset + len;
		}

		void write(byte[] p0, int start, Object value) {
			long raw;
			if ("bool".equals(dataType)) {
				// Only Boolean.TRUE writes 1; any other object, including the string "true",
				// writes 0.
				raw = Boolean.TRUE.equals(value) ? 1 : 0;
			} else if ("enum".equals(dataType)) {
				raw = ((Number) value).longValue();
			} else {
				// Inverts value = raw * ratio + addition and rounds: Temperature 25 gives (25 +
				// 20) / 0.5 = 90. A value that is not a Number throws ClassCastException.
				raw = Math.round((((Number) value).doubleValue() - addition) / ratio);
			}
			if (isBit) {
				// Keeps the byte's other bits, so several bit points can share a byte; len 1 at
				// offset 0 gives mask 0x01.
				int mask = ((1 << len) - 1) << bitOffset;
				int index = start + byteOffset;
				p0[index] = (byte) ((p0[index] & ~mask) | ((raw << bitOffset) & mask));
			} else {
				// Writes big-endian, from the last byte back: len 2 with raw 0x1234 gives 12 34.
				// Bits beyond len bytes are dropped.
				for (int i = len - 1; i >= 0; i--, raw >>= 8) {
					p0[start + byteOffset + i] = (byte) raw;
				}
			}
		}

		Object read(byte[] p0, int start) {
			long raw = 0;
			if (isBit) {
				raw = ((p0[start + byteOffset] & 0xFF) >> bitOffset) & ((1 << len) - 1);
			} else {
				for (int i = 0; i < len; i++) {
					raw = (raw << 8) | (p0[start + byteOffset + i] & 0xFF);
				}
			}
			if ("bool".equals(dataType)) {
				return raw != 0;
			}
			if ("enum".equals(dataType)) {
				return (int) raw;
			}
			double value = raw * ratio + addition;
			// A whole ratio and addition give an Integer, or a Long above Integer.MAX_VALUE, so
			// Brightness 80 reads as 80. Temperature's 0.5 ratio gives a Double, so raw 90 reads
			// as 25.0.
			if (ratio == Math.rint(ratio) && addition == Math.rint(addition)) {
				return value <= Integer.MAX_VALUE ? (Object) (int) value : (long) value;
			}
			return value;
		}
	}
}
