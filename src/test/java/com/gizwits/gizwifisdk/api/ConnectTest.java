package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;

import org.junit.Test;

import java.time.Duration;

public class ConnectTest extends BleTestBase {

    @Test
    public void connectAnswersNotReadyTimeoutRefusedThenSuccess() throws Exception {
        start();
        device.connectBle();
        // Connecting before the scan marks the device online answers not ready; the advertised
        // scan result then brings it online.
        waitFor("didConnectBle GIZ_SDK_DEVICE_NOT_READY");
        waitFor("didUpdateNetStatus GizDeviceOnline");

        stub.setSilent(true);
        device.connectBle();
        // Steps the looper in 500 ms jumps, up to 60 × 500 = 30 s of simulated time, so the
        // connection timeout can fire well before the real-time wait in waitFor runs out.
        for (int i = 0; i < 60 && !events.contains("didConnectBle GIZ_SDK_CONNECTION_TIMEOUT"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        waitFor("didConnectBle GIZ_SDK_CONNECTION_TIMEOUT");

        stub.setSilent(false);
        stub.setRefuseLogin(true);
        device.connectBle();
        waitFor("didConnectBle GIZ_SDK_CONNECTION_REFUSED");

        stub.setRefuseLogin(false);
        device.connectBle();
        waitFor("didConnectBle GIZ_SDK_SUCCESS");
        waitFor("didUpdateNetStatus GizDeviceControlled");
        assertEquals(GizWifiDeviceNetStatus.GizDeviceControlled, device.getNetStatus());

        // A MAC that no scan saw is not found; the device connected before is not taken instead.
        BluetoothChannelEngine.getInstance().connectDevice("001122334455", false);
        assertNull(BluetoothChannelEngine.getInstance().getConnectDevice());
    }
}
