/*
 * Checks that a write the silent device never answers fails with a request timeout carrying its
 * own sn, and that the write queued behind it then goes out and succeeds.
 */
package com.gizwits.gizwifisdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

public class CommandTimeoutTest extends BleTestBase {

    @Test
    public void unansweredCommandTimesOutWithItsSnAndTheNextIsSent() throws Exception {
        startAndConnect();
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("Brightness", 300);
        stub.setSilent(true);
        int before = stub.received();
        device.write(data, 7);
        device.write(data, 8);
        while (stub.received() == before) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        stub.setSilent(false);

        // Advancing the main looper by the engine's timeout fires sn 7's pending timeout without
        // waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothChannelEngine.SENDCOMMAND_TIMEOUT));
        waitFor("didReceiveData GIZ_SDK_REQUEST_TIMEOUT 7");
        waitFor("didReceiveData GIZ_SDK_SUCCESS 8");
    }
}
