package com.gizwits.gizwifisdk.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import bledevice.StandInBleDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the BLE tests: Bluetooth on, the stand-in device in range, the product file,
 * the SDK start and the device's info, with a listener that records each callback. The engine is a
 * process singleton, so each test class runs in its own JVM (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BleTestBase {

    static final String MAC = "A4:C1:38:0A:1B:2C";
    static final String PRODUCT_KEY = "6f3c1d2e4a5b46c7980123456789abcd";
    static final byte[] PASSCODE = {0x31, 0x32, 0x33, 0x34};
    /** byte 0: LED_OnOff bit 0, Mode bits 1-2; 1: Temperature; 2-3: Brightness; 4: fault; 5: Humidity. */
    static final String PRODUCT = "{\"entities\":[{\"attrs\":["
            + attr("LED_OnOff", "status_writable", "bool", 0, 0, 1, "bit", "")
            + "," + attr("Mode", "status_writable", "enum", 0, 1, 2, "bit", "")
            + "," + attr("Temperature", "status_writable", "uint8", 1, 0, 1, "byte",
                    ",\"uint_spec\":{\"ratio\":0.5,\"addition\":-20}")
            + "," + attr("Brightness", "status_writable", "uint16", 2, 0, 2, "byte", "")
            + "," + attr("Fault_Overheat", "fault", "bool", 4, 0, 1, "bit", "")
            + "," + attr("Humidity", "status_readonly", "uint8", 5, 0, 1, "byte", "") + "]}]}";

    /** Callbacks in order, e.g. "didConnectBle GIZ_SDK_SUCCESS" or "didReceiveData GIZ_SDK_SUCCESS 5". */
    final List<String> events = new CopyOnWriteArrayList<String>();
    /** The flat data points of each didReceiveData, null where none came. */
    final List<ConcurrentHashMap<String, Object>> received = new CopyOnWriteArrayList<ConcurrentHashMap<String, Object>>();
    final GizWifiDeviceListener listener = new GizWifiDeviceListener() {
        @Override
        public void didConnectBle(GizWifiErrorCode result, GizWifiBleDevice device) {
            events.add("didConnectBle " + result);
        }

        @Override
        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            events.add("didUpdateNetStatus " + netStatus);
        }

        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap,
                ConcurrentHashMap<String, Object> attrMap, ConcurrentHashMap<String, Object> adapterAttrMap, int sn) {
            received.add(attrMap);
            events.add("didReceiveData " + result + " " + sn);
        }
    };

    Context context;
    BluetoothAdapter adapter;
    StandInBleDevice stub;
    GizWifiBleDevice device;

    static String attr(String name, String type, String dataType, int byteOffset, int bitOffset, int len, String unit,
            String spec) {
        return "{\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"data_type\":\"" + dataType
                + "\",\"position\":{\"byte_offset\":" + byteOffset + ",\"bit_offset\":" + bitOffset + ",\"len\":" + len
                + ",\"unit\":\"" + unit + "\"}" + spec + "}";
    }

    /** The host and the cloud, then the app: the device is offline in its info until a scan sees it. */
    void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        stub = new StandInBleDevice(MAC, PRODUCT_KEY, PASSCODE, PRODUCT, new byte[] {0, 91, 0, 100, 0, 55});
        stub.advertise(adapter, "lamp");
        SDKEventManager.getInstance().startWithContext(context, Arrays.asList(PRODUCT_KEY));
        Files.write(new File(context.getFilesDir(), PRODUCT_KEY + ".json").toPath(),
                PRODUCT.getBytes(StandardCharsets.UTF_8));
        JSONObject info = new JSONObject().put("mac", "a4c1380a1b2c").put("product_key", PRODUCT_KEY)
                .put("is_online", false);
        SDKEventManager.getInstance().syncDeviceListFromJson(new JSONArray().put(info));
        device = (GizWifiBleDevice) SDKEventManager.getInstance().getDeviceList().get(0);
        device.setListener(listener);
    }

    void startAndConnect() throws Exception {
        start();
        waitFor("didUpdateNetStatus GizDeviceOnline");
        device.connectBle();
        waitFor("didConnectBle GIZ_SDK_SUCCESS");
    }

    /** Runs the main looper, its clock keeping pace with real time, until the callback comes. */
    void waitFor(String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!events.contains(event)) {
            if (System.currentTimeMillis() > deadline) {
                fail("no " + event + " in " + events);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
