package com.gizwits.gizwifisdk.enumration;

/**
 * 蓝牙设备广播的工作状态
 */
public enum GizBleWorkStatusType {
	/**
	 * 配网中
	 */
	OnBording;

	/**
	 * @param status 广播中的状态字节
	 * @return 该位置的状态，没有对应状态时为 null
	 */
	public static GizBleWorkStatusType valueOf(int status) {
		GizBleWorkStatusType[] values = values();
		if (status < 0 || status >= values.length) {
			return null;
		}
		return values[status];
	}
}
