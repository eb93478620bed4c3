package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.ConcurrentHashMap;

public class StatusTest extends BleTestBase {

    @Test
    public void statusReadAnswersTheDeviceStatusWithSnZero() throws Exception {
        startAndConnect();
        device.getDeviceStatus(null);

        waitFor("didReceiveData GIZ_SDK_SUCCESS 0");
        ConcurrentHashMap<String, Object> values = received.get(received.size() - 1);
        assertEquals(false, values.get("LED_OnOff"));
        // Byte 1 holds 91; with ratio 0.5 and addition -20, that gives 91 * 0.5 - 20 = 25.5.
        assertEquals(25.5, values.get("Temperature"));
        assertEquals(55, values.get("Humidity"));
    }
}
