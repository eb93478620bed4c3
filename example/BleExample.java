/*
 * Runs the SDK end to end inside Robolectric against a lamp advertised on the local Bluetooth
 * adapter. The run turns Bluetooth on, starts the SDK, puts the product file where the SDK reads
 * it, syncs the lamp's cloud info, then connects, writes and queries status. Each step waits for
 * the listener callback that ends it. print records every callback in callbacks, and waitFor
 * drives the main looper until arrived finds the expected one, so the steps run strictly in order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;

import com.gizwits.gizwifisdk.api.GizWifiBleDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.SDKEventManager;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import bledevice.StandInBleDevice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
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
 * An app that controls a BLE lamp, hosted by Robolectric; the lamp is the stand-in device.
 * Run: mvn -B test -Dtest=BleExample
 */
@RunWith(RobolectricTestRunner.class)
public class BleExample {

    static final String PRODUCT_KEY = "6f3c1d2e4a5b46c7980123456789abcd";
    /**
     * Three data points. LED_OnOff is bit 0 of byte 0 and Brightness is byte 1, both writable.
     * Temperature is read-only byte 2 and is read as raw * 0.5 - 20.
     */
    static final String PRODUCT = "{\"entities\":[{\"attrs\":["
            + "{\"name\":\"LED_OnOff\",\"type\":\"status_writable\",\"data_type\":\"bool\","
            + "\"position\":{\"byte_offset\":0,\"bit_offset\":0,\"len\":1,\"unit\":\"bit\"}},"
            + "{\"name\":\"Brightness\",\"type\":\"status_writable\",\"data_type\":\"uint8\","
            + "\"position\":{\"byte_offset\":1,\"bit_offset\":0,\"len\":1,\"unit\":\"byte\"}},"
            + "{\"name\":\"Temperature\",\"type\":\"status_readonly\",\"data_type\":\"uint8\","
            + "\"position\":{\"byte_offset\":2,\"bit_offset\":0,\"len\":1,\"unit\":\"byte\"},"
            + "\"uint_spec\":{\"ratio\":0.5,\"addition\":-20}}]}]}";

    /**
     * print adds to this list from listener callbacks while arrived scans it, and the
     * copy-on-write list lets a scan run while a callback is being added.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<String>();

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The host's part: the user turns Bluetooth on, and the lamp is in range.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        new StandInBleDevice("A4:C1:38:0A:1B:2C", PRODUCT_KEY, new byte[] {1, 2, 3, 4}, PRODUCT, new byte[] {0, 10, 91})
                .advertise(adapter, "lamp");

        // The app starts the SDK with its BLE product keys.
        SDKEventManager sdk = SDKEventManager.getInstance();
        // Sets Constant.productFilePath to the files folder, which is why the product file is
        // written there, after this call, as PRODUCT_KEY.json.
        sdk.startWithContext(context, Arrays.asList(PRODUCT_KEY));

        // The cloud's part: the product file in the app's files folder, and the devices' info.
        Files.write(new File(context.getFilesDir(), PRODUCT_KEY + ".json").toPath(),
                PRODUCT.getBytes(StandardCharsets.UTF_8));
        // The same MAC as the advertised address in another form; Utils.isMacEqual treats
        // "a4c1380a1b2c" and "A4:C1:38:0A:1B:2C" as equal.
        sdk.syncDeviceListFromJson(new JSONArray().put(
                new JSONObject().put("mac", "a4c1380a1b2c").put("product_key", PRODUCT_KEY).put("is_online", false)));

        // The list is empty before the sync, so index 0 is the device the sync created. The cast
        // holds because syncDeviceListFromJson only creates GizWifiBleDevice.
        GizWifiBleDevice lamp = (GizWifiBleDevice) sdk.getDeviceList().get(0);
        lamp.setListener(new GizWifiDeviceListener() {
            @Override
            public void didConnectBle(GizWifiErrorCode result, GizWifiBleDevice device) {
                print("didConnectBle " + result);
            }

            @Override
            public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
                print("didUpdateNetStatus " + netStatus);
            }

            @Override
            public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device,
                    ConcurrentHashMap<String, Object> dataMap, ConcurrentHashMap<String, Object> attrMap,
                    ConcurrentHashMap<String, Object> adapterAttrMap, int sn) {
                print("didReceiveData " + result + " sn=" + sn + " " + attrMap);
            }
        });

        // The sync marked the lamp offline, so this waits for an online report before connecting.
        waitFor("didUpdateNetStatus GizDeviceOnline");
        lamp.connectBle();
        waitFor("didConnectBle GIZ_SDK_SUCCESS");

        ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
        data.put("LED_OnOff", true);
        // Keys must match writable data point names; Temperature is read-only, so it is not
        // written.
        data.put("Brightness", 80);
        lamp.write(data, 1);
        waitFor("didReceiveData GIZ_SDK_SUCCESS sn=1");

        lamp.getDeviceStatus(null);
        // The status query is expected to report with sn 0, not the 1 used for the write above.
        waitFor("didReceiveData GIZ_SDK_SUCCESS sn=0");
    }

    private void print(String callback) {
        System.out.println(callback);
        callbacks.add(callback);
    }

    /** Runs the app's main looper until the callback comes. */
    private void waitFor(String callback) throws InterruptedException {
        // At most 3000 rounds of 10 ms, so a callback that never comes fails the run after about
        // 30 seconds of wall time.
        for (int i = 0; i < 3000 && !arrived(callback); i++) {
            // Advances the main looper's clock by 10 ms and runs what is due there, including
            // MessageHandler's BLE status messages; the sleep gives other threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!arrived(callback)) {
            throw new AssertionError("no " + callback);
        }
    }

    private boolean arrived(String callback) {
        // A prefix match, so a didReceiveData line with its attrMap appended still counts. The
        // list is never cleared, so a callback seen earlier also counts.
        return callbacks.stream().anyMatch(c -> c.startsWith(callback));
    }
}
