/*
 * Stand-in for the BLE device (hardware), for the tests and the example only; it is not part of
 * the library. Through Robolectric's Bluetooth shadows it advertises its MAC and product key,
 * takes the GATT connection, joins the SDK's 20-byte packets into frames and answers them as the
 * device does: passcode (0x0006/0x0007), login (0x0008/0x0009) and P0 commands (0x0093/0x0094,
 * flag 1 when they carry a did), with its status block laid out by the product's data points. It can push a report (0x0091),
 * refuse the login, or stay silent.
 */
package bledevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInBleDevice {

    private static final UUID SERVICE = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000abf7-0000-1000-8000-00805f9b34fb");
    private static final int PACKET = 20;

    private final String address;
    private final byte[] productKey;
    private final byte[] passcode;
    private final byte[] status;
    /** Writable data points in file order: byte offset, bit offset, length, 1 for a bit field. */
    private final List<int[]> writable = new ArrayList<int[]>();
    /** The radio: connection notices and answers come from here, after a short pause. */
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();
    private final ByteArrayOutputStream packets = new ByteArrayOutputStream();

    private volatile boolean refuseLogin;
    private volatile boolean silent;
    private volatile int received;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdkCallback;

    public StandInBleDevice(String address, String productKey, byte[] passcode, String productJson, byte[] status)
            throws JSONException {
        this.address = address;
        this.productKey = hex(productKey);
        this.passcode = passcode;
        this.status = status.clone();
        JSONArray entities = new JSONObject(productJson).getJSONArray("entities");
        for (int i = 0; i < entities.length(); i++) {
            JSONArray attrs = entities.getJSONObject(i).getJSONArray("attrs");
            for (int j = 0; j < attrs.length(); j++) {
                JSONObject attr = attrs.getJSONObject(j);
                JSONObject position = attr.getJSONObject("position");
                if ("status_writable".equals(attr.getString("type"))) {
                    writable.add(new int[] {position.getInt("byte_offset"), position.optInt("bit_offset"),
                            position.getInt("len"), "bit".equals(position.getString("unit")) ? 1 : 0});
                }
            }
        }
    }

    /** Comes in range: the next scan sees its name, MAC and product key. */
    public void advertise(BluetoothAdapter adapter, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);
        byte[] record = new byte[62];
        record[0] = 7;
        record[1] = (byte) 0xFF;
        System.arraycopy(hex(address.replace(":", "")), 0, record, 2, 6);
        record[8] = 17;
        record[9] = (byte) 0xFF;
        System.arraycopy(productKey, 0, record, 10, 16);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));
    }

    public void setRefuseLogin(boolean refuseLogin) {
        this.refuseLogin = refuseLogin;
    }

    /** A silent device takes no connection and answers nothing. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** How many frames the SDK has sent it. */
    public int received() {
        return received;
    }

    /** Pushes its status to the SDK, as the device does when a value changes. */
    public void report() {
        send(0x0091, 0, concat(new byte[] {0x04}, status));
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic());
        shadowGatt.addDiscoverableService(service);
        final BluetoothGattCallback callback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int state, int newState) {
                callback.onConnectionStateChange(g, state, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int state) {
                callback.onServicesDiscovered(g, state);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int state) {
                callback.onCharacteristicWrite(g, c, state);
                receive(c.getValue());
            }
        });
        gatt = newGatt;
        sdkCallback = callback;
        if (!silent) {
            radio.schedule(() -> shadowGatt.notifyConnection(address), 100, TimeUnit.MILLISECONDS);
        }
    }

    /** Joins the zero-padded packets into a frame by its length field, then answers it. */
    private synchronized void receive(byte[] packet) {
        packets.write(packet, 0, packet.length);
        byte[] data = packets.toByteArray();
        int length = 0;
        int count = 0;
        int digit;
        do {
            digit = data[4 + count] & 0xFF;
            length += (digit & 0x7F) << (7 * count);
            count++;
        } while ((digit & 0x80) != 0);
        int end = 4 + count + length;
        if (data.length < end) {
            return;
        }
        packets.reset();
        received++;
        int flag = data[4 + count];
        int cmd = ((data[5 + count] & 0xFF) << 8) | (data[6 + count] & 0xFF);
        byte[] content = Arrays.copyOfRange(data, 7 + count, end);
        if (silent) {
            return;
        }
        if (cmd == 0x0006) {
            send(0x0007, 0, passcode);
        } else if (cmd == 0x0008) {
            send(0x0009, 0, new byte[] {(byte) (!refuseLogin && Arrays.equals(content, passcode) ? 0 : 1)});
        } else if (cmd == 0x0093) {
            // The sn, then with flag 1 the did's 2-byte length and the did: the answer repeats them.
            int p0 = flag == 1 ? 6 + (((content[4] & 0xFF) << 8) | (content[5] & 0xFF)) : 4;
            boolean write = content[p0] == 0x01;
            if (write) {
                takeWrite(content, p0 + 1);
            }
            send(0x0094, flag, concat(Arrays.copyOf(content, p0), new byte[] {(byte) (write ? 0x04 : 0x03)}, status));
        }
    }

    /** Takes each flagged data point of a write (flags, then the status block) into its status. */
    private void takeWrite(byte[] content, int start) {
        int flagLength = (writable.size() + 7) / 8;
        int block = start + flagLength;
        for (int i = 0; i < writable.size(); i++) {
            if ((content[start + flagLength - 1 - i / 8] & (1 << (i % 8))) == 0) {
                continue;
            }
            int[] point = writable.get(i);
            if (point[3] == 1) {
                int mask = ((1 << point[2]) - 1) << point[1];
                status[point[0]] = (byte) ((status[point[0]] & ~mask) | (content[block + point[0]] & mask));
            } else {
                System.arraycopy(content, block + point[0], status, point[0], point[2]);
            }
        }
    }

    /** Frames an answer (header, length, flag, command, content) and sends it in packets. */
    private void send(int cmd, int flag, byte[] content) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(new byte[] {0, 0, 0, 3}, 0, 4);
        int length = 3 + content.length;
        do {
            frame.write((length & 0x7F) | (length > 0x7F ? 0x80 : 0));
            length >>= 7;
        } while (length > 0);
        frame.write(flag);
        frame.write(cmd >> 8);
        frame.write(cmd);
        frame.write(content, 0, content.length);
        final byte[] bytes = frame.toByteArray();
        radio.schedule(() -> {
            for (int i = 0; i < bytes.length; i += PACKET) {
                BluetoothGattCharacteristic notify = characteristic();
                notify.setValue(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET)));
                sdkCallback.onCharacteristicChanged(gatt, notify);
            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    private static BluetoothGattCharacteristic characteristic() {
        return new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.write(part, 0, part.length);
        }
        return all.toByteArray();
    }
}
