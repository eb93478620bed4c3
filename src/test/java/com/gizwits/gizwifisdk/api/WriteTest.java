/*
 * Checks that a write to a connected device is answered with its sn and the device's whole updated
 * status, including points it did not change.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.ConcurrentHashMap;

public class WriteTest extends BleTestBase {

    @Test
    public void writeOnControlledDeviceAnswersWithTheWrittenValuesAndItsSn() throws Exception {
        startAndConnect();
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("LED_OnOff", true);
        data.put("Temperature", 30.5);
        device.write(data, 5);

        waitFor("didReceiveData GIZ_SDK_SUCCESS 5");
        ConcurrentHashMap<String, Object> values = received.get(received.size() - 1);
        assertEquals(true, values.get("LED_OnOff"));
        assertEquals(30.5, values.get("Temperature"));
        assertEquals(100, values.get("Brightness"));

        // With a did the command goes with flag 1, and the answer's did is skipped: LED_OnOff off.
        BluetoothChannelEngine.getInstance().controlDeviceWithDid(new byte[] {0x01, 0x01, 0, 0, 0, 0},
                "did0001".getBytes(), 6);
        // The raw P0 bytes are action 0x01, flag byte 0x01 and status byte 0, so only LED_OnOff,
        // the first writable point, is written and cleared.
        waitFor("didReceiveData GIZ_SDK_SUCCESS 6");
        assertEquals(false, received.get(received.size() - 1).get("LED_OnOff"));
    }
}
