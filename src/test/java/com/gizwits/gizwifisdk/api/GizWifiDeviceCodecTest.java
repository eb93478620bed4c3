/*
 * Exercises P0 encoding and decoding directly on a device built from JSON info, without scanning
 * or connecting. Its writes stop in the engine's sendCommandList, where their bytes can be
 * inspected. Setup writes the product definition into the app's files directory and clears the
 * queue first, because the engine is a process singleton whose list outlives each test.
 */
package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/** The P0 codec on a device that is not connected: a write's frame stays in the engine's queue. */
public class GizWifiDeviceCodecTest extends BleTestBase {

    private final BluetoothChannelEngine engine = BluetoothChannelEngine.getInstance();

    @Before
    public void setUp() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Points the product-file lookup at the directory the definition is written to next.
        Constant.productFilePath = files.getAbsolutePath();
        Files.write(new File(files, PRODUCT_KEY + ".json").toPath(), PRODUCT.getBytes(StandardCharsets.UTF_8));
        device = deviceOf(PRODUCT_KEY);
        // The singleton engine keeps queued frames across tests, so each test starts from an empty
        // list.
        engine.sendCommandList.clear();
    }

    private GizWifiBleDevice deviceOf(String productKey) throws Exception {
        GizWifiBleDevice bleDevice = new GizWifiBleDevice();
        bleDevice.syncDeviceInfoFromJson(
                new JSONObject().put("mac", MAC).put("product_key", productKey).put("is_online", false));
        bleDevice.setListener(listener);
        return bleDevice;
    }

    @Test
    public void writeSetsFlagsBitFieldsAndScaledNumbers() {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("LED_OnOff", true);
        data.put("Mode", 2);
        data.put("Temperature", 25.5);
        data.put("Humidity", 9);
        device.getP0Data(data, 9);

        byte[] frame = engine.sendCommandList.get(0);
        // Byte 0x05 is LED_OnOff 1 plus Mode 2 shifted into bits 1-2. Temperature 25.5 becomes
        // (25.5 + 20) / 0.5 = 91.
        byte[] p0 = Arrays.copyOfRange(frame, frame.length - 6, frame.length);
        // 0x01, flags of LED_OnOff, Mode, Temperature (not Brightness), then bytes 0-3: Humidity is read-only
        assertArrayEquals(new byte[] {0x01, 0x07, 0x05, 91, 0, 0}, p0);
        assertArrayEquals(new byte[] {0, 0, 0, 9}, Arrays.copyOfRange(frame, frame.length - 10, frame.length - 6));
    }

    @Test
    public void statusBlockDecodesIntoWrappedAndFlatMaps() {
        // In status block 0x03, byte 0x05 gives LED_OnOff true and Mode 2, and 91 gives 91 × 0.5 −
        // 20 = 25.5. Bytes 0x012C give Brightness 300, 0x01 sets Fault_Overheat, and 55 is
        // Humidity.
        device.getP0CmdJson(new byte[] {0x03, 0x05, 91, 0x01, 0x2C, 0x01, 55}, 3);

        assertEquals(Arrays.asList("didReceiveData GIZ_SDK_SUCCESS 3"), events);
        ConcurrentHashMap<String, Object> values = received.get(0);
        assertEquals(true, values.get("LED_OnOff"));
        assertEquals(2, values.get("Mode"));
        assertEquals(25.5, values.get("Temperature"));
        assertEquals(300, values.get("Brightness"));
        assertEquals(true, values.get("Fault_Overheat"));
        assertEquals(55, values.get("Humidity"));
    }

    @Test
    public void writeOnDeviceNotControlledAnswersNotReady() {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("LED_OnOff", true);
        device.write(data, 11);

        // The device is offline, so the write answers at once with its own sn and queues nothing.
        assertEquals(Arrays.asList("didReceiveData GIZ_SDK_DEVICE_NOT_READY 11"), events);
        assertTrue(engine.sendCommandList.isEmpty());
    }

    @Test
    public void missingProductFileSendsNothing() throws Exception {
        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("LED_OnOff", true);
        // No product file exists for this key, so no frame is built.
        deviceOf("00000000000000000000000000000000").getP0Data(data, 1);

        assertTrue(engine.sendCommandList.isEmpty());
    }
}
