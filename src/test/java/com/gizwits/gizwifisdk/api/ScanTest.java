/*
 * Checks how scanning drives net status: offline from the device info, online once the advertised
 * scan result is seen, and offline again after the Bluetooth-off broadcast.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;

import org.junit.Test;

public class ScanTest extends BleTestBase {

    @Test
    public void advertisingDeviceGoesOnlineAndBackOfflineWhenBluetoothTurnsOff() throws Exception {
        start();
        assertEquals(GizWifiDeviceNetStatus.GizDeviceOffline, device.getNetStatus());

        waitFor("didUpdateNetStatus GizDeviceOnline");

        adapter.disable();
        // The SDK hears of the adapter turning off through this state-change broadcast, which the
        // test sends itself.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor("didUpdateNetStatus GizDeviceOffline");
        assertEquals(GizWifiDeviceNetStatus.GizDeviceOffline, device.getNetStatus());
    }
}
