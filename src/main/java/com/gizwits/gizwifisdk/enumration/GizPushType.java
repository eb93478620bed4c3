package com.gizwits.gizwifisdk.enumration;

/**
 * 选择推送服务商类型
 */
public enum GizPushType {

  /** 使用百度推送 */
  GizPushBaiDu,

  /** 使用极光推送 */
  GizPushJiGuang,

  /** 使用AWS推送服务 */
  GizPushAWS;
}
