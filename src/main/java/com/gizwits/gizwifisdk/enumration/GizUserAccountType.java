package com.gizwits.gizwifisdk.enumration;

/**
 * 描述用户注册账号类型
 *
 */
public enum GizUserAccountType {
	/**
	 * 正常类型
	 */
	GizUserNormal,
	/**
	 * 手机类型
	 */
	GizUserPhone,
	/**
	 * 用户邮箱
	 */
	GizUserEmail,
	/**
	 * 其他类型
	 */
	GizUserOther,

}
