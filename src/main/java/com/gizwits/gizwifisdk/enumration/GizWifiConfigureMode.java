package com.gizwits.gizwifisdk.enumration;

/**
 * Class:       GizWifiConfigureMode
 * Description: 设备连接路由器配置模式
 */
public enum GizWifiConfigureMode {

    /**
     * Declaration order fixes each constant's ordinal(), so reordering changes those values.
     */
    GizWifiSoftAP,//!< SoftAP模式
    GizWifiAirLink,//!< AirLink模式
    GizWifiAirLinkMulti;//!< AirLinkMulti模式
}
