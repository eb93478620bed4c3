package com.gizwits.gizwifisdk.enumration;

/**
 * 错误码，回调中以此告知调用结果
 */
public enum GizWifiErrorCode {
	/**
	 * 成功
	 */
	GIZ_SDK_SUCCESS,
	/**
	 * 设备未就绪（离线或未被发现）
	 */
	GIZ_SDK_DEVICE_NOT_READY,
	/**
	 * 请求超时
	 */
	GIZ_SDK_REQUEST_TIMEOUT,
	/**
	 * 连接超时
	 */
	GIZ_SDK_CONNECTION_TIMEOUT,
	/**
	 * 连接被拒绝
	 */
	GIZ_SDK_CONNECTION_REFUSED,
	/**
	 * 未找到设备
	 */
	GIZ_OPENAPI_DEVICE_NOT_FOUND

}
