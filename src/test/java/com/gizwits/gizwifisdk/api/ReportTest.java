/*
 * Checks that a report the device pushes unasked reaches the listener with sn 0.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReportTest extends BleTestBase {

    @Test
    public void deviceReportReachesTheListenerWithSnZero() throws Exception {
        startAndConnect();
        stub.report();

        waitFor("didReceiveData GIZ_SDK_SUCCESS 0");
        // Brightness is status bytes 2 and 3, which hold 0 and 100, so the value is 100.
        assertEquals(100, received.get(received.size() - 1).get("Brightness"));
    }
}
