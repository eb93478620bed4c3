package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizDeviceScheduler;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

/**
 * GizDeviceSchedulerCenterListener提供设备定时(scheduler)相关监听方法
 */
public class GizDeviceSchedulerCenterListener {


    /**
     * @param result    事件错误码
     * @param schedulerOwner    定时任务所属设备
     * @param schedulerList    定时任务列表
     */
    public void didUpdateSchedulers(GizWifiErrorCode result, GizWifiDevice schedulerOwner, List<GizDeviceScheduler> schedulerList) {
    }

}
