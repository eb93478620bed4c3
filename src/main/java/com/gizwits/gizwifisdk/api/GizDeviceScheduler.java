package com.gizwits.gizwifisdk.api;

/**
 * 设备定时任务
 */
public class GizDeviceScheduler {

}
