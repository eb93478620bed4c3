/*
 * Three states a device scene can report: done, started or cancelled.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizDeviceSceneStatus {

    GizDeviceSceneDone,
    GizDeviceSceneStart,

    GizDeviceSceneCancel

}
