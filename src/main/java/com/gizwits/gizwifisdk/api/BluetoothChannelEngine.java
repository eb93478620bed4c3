/*
 * Keeps one BLE link to a nearby device and runs a framed request and reply protocol over a GATT
 * characteristic. A background search thread scans periodically, keeps devices whose advertisement
 * yields both a MAC and an allowed product key, and publishes the result through checkDevice.
 * connectDevice starts a LoginDeviceThread that steps through connect, passcode request and login,
 * parking after each step until a GATT callback or a timeoutHandler message changes currentState
 * and unparks it. Outgoing frames wait in sendCommandList and are written one at a time by
 * SendCommandThread, with each reply or send timeout releasing the next frame. Incoming
 * notifications are reassembled by mergeCmd, decoded by command code and forwarded as Bundles to
 * the matching device's Handler.
 */
package com.gizwits.gizwifisdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

/**
 * Shared through getInstance, though the constructor is public; its state is read and written from
 * the search thread, the login and send threads, GATT callback threads and Handler looper threads.
 */
class BluetoothChannelEngine {

	    /**
	     * The login and send threads compare these states after each wake-up to decide whether to
	     * continue, stop or report; only STATE_CONNECTED makes isConnected return true.
	     */
	    private static final int STATE_DISCONNECT = 0; // 断开
	    private static final int STATE_CONNECTING = 1; // 连接中
	    private static final int STATE_CONNECT_TIMEOUT = 2; // 连接超时
	    private static final int STATE_GETPASSCODE = 3; // 获取passcode中
	    private static final int STATE_LOGING = 4; // 登录中
	    private static final int STATE_CONNECTED = 5; // 已连接

	    /**
	     * CONNECT_TIMEOUT ends the retry loop in LoginDeviceThread, SCAN_SLEEP_TIME is the idle
	     * gap after each scan cycle, and SENDCOMMAND_TIMEOUT is how long a written frame waits for
	     * any reply before the next one is released.
	     */
	    private static final int CONNECT_TIMEOUT = 10 * 1000; // 连接超时
	    private static final int SCAN_SLEEP_TIME = 10 * 1000; // 扫描间隔
	    public static final int SENDCOMMAND_TIMEOUT = 5 * 1000; // 发送命令超时时间

	    /**
	     * isCmdHead looks for these four bytes to recognise the first notification chunk of a new
	     * frame.
	     */
	    private static final byte[] HEAD_CODE = new byte[] { 0, 0, 0, 3 }; // 报文头

	    /**
	     * Written right after the Length field; on received flag 1 frames the body holds a
	     * two-byte did length and a did after the sn, which the receive path skips.
	     */
	    private static final byte[] FLAG_0_CODE = new byte[] { 0 };
	    private static final byte[] FLAG_1_CODE = new byte[] { 1 };

	    /**
	     * These codes are compared with the low byte of the command word in received frames; 148
	     * is 0x94 and 145 is 0x91.
	     */
	    private static final int GET_PASSCODE_CALLBACK_CODE = 7; // 获取passcode
	    // 返回code
	    private static final int LOGIN_DEVICE_CALLBACK_CODE = 9; // 登录设备返回
	    // code
	    private static final int BUSSINESS_94_CALLBACK_CODE = 148; // 94业务返回
	    // code
	    private static final int BUSSINESS_91_CALLBACK_CODE = 145; // 91业务返回
	    // code

	    private int currentState; // 当前连接状态
	    /**
	     * Created lazily by getInstance.
	     */
	    private static BluetoothChannelEngine mInstance;

	    private BluetoothManager mBluetoothManager;
	    private BluetoothAdapter mBluetoothAdapter;

	    public BluetoothDevice getConnectDevice() {
	        return connectDevice;
	    }

	    private BluetoothGatt mBluetoothGatt;
	    private BluetoothGattCharacteristic commandGattCharacteristic;
	    private BluetoothGattCharacteristic notifyGattCharacteristic;
	    BluetoothDevice connectDevice; // 当前连接设备
	    List<BluetoothDevice> tempDeviceList = new ArrayList<BluetoothDevice>(); // 临时扫描设备列表
	    /**
	     * Devices from the last finished scan cycle; checkDevice assigns a new list object instead
	     * of refilling this one, so a caller holding the old reference keeps the old contents.
	     */
	    List<BluetoothDevice> scanDeviceList = new ArrayList<BluetoothDevice>();
	    List<ConcurrentHashMap<String, String>> tempBindSearchDeviceList = new ArrayList<ConcurrentHashMap<String, String>>(); // 根据pk过滤后的扫描设备列表
	    /**
	     * Filled and replaced the same way as scanDeviceList; each map holds a "mac" and a
	     * "productKey" entry.
	     */
	    List<ConcurrentHashMap<String, String>> bindSearchDeviceList = new ArrayList<ConcurrentHashMap<String, String>>();
	    /**
	     * setFilterMacList adds the MACs of offline devices here and removes them again once the
	     * device is reported in another state.
	     */
	    List<String> filterMacList = new ArrayList<String>(); // 禁止连接的设备

	    public boolean isConnected() {
	        if (currentState == STATE_CONNECTED) {
	            return true;
	        }
	        return false;
	    }

	    public List<String> getFilterMacList() {
	        return filterMacList;
	    }

	    public List<ConcurrentHashMap<String, String>> getBindSearchDeviceList() {
	        return bindSearchDeviceList;
	    }

	    /**
	     * Product keys, as lower-case hex, that getProductKey accepts; initEngine replaces this
	     * list with the caller's list.
	     */
	    List<String> filterPkList = new ArrayList<String>();

	    /**
	     * The head is the frame in flight; it is removed only after all of its chunks are written.
	     */
	    List<byte[]> sendCommandList = Collections.synchronizedList(new ArrayList<byte[]>()); // 发送命令列表
	    /**
	     * Holds the sn of each queued control frame in order; the send thread moves the head into
	     * currentSn after writing a frame so that a send timeout can report it.
	     */
	    List<Integer> snList = Collections.synchronizedList(new ArrayList<Integer>()); // 发送命令的 sn 列表
	    int currentSn; // 发送命令的sn
	    /**
	     * Reassembly state for mergeCmd: isStartMerge is true between a frame head and its
	     * completion, and cmdLength is the expected total size including header and Length bytes.
	     */
	    boolean isStartMerge; // 是否开启合包
	    byte[] finalCmd; // 最终合包内容
	    int cmdLength; // 合包有效长度

	    /**
	     * Body of the passcode reply, sent back as the login body and exposed as hex by
	     * getPasscodeStr.
	     */
	    byte[] passcode; // passcode
	    /**
	     * When true the login thread stops after the passcode step, and updateDeviceConnectStatus
	     * reports to MessageHandler instead of to the device.
	     */
	    boolean isJustGetPasscode; // 是否仅获取passcode

	    /**
	     * When the adapter reports STATE_OFF the link is reset at once: the GATT client is closed,
	     * both scan lists are emptied and a status update is posted; the transitional and on
	     * states need no action.
	     */
	    BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
	                // A missing extra yields 1000, which falls through to the default branch and
	                // is only logged.
	                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 1000);
	                switch (state) {
	                    case BluetoothAdapter.STATE_OFF:
	                        currentState = STATE_DISCONNECT;
	                        connectDevice = null;
	                        if (mBluetoothGatt != null) {
	                            mBluetoothGatt.close();
	                        }
	                        scanDeviceList.clear();
	                        tempDeviceList.clear();
	                        updateDeviceNetStatus();
	                        break;
	                    case BluetoothAdapter.STATE_TURNING_OFF:
	                    case BluetoothAdapter.STATE_TURNING_ON:
	                    case BluetoothAdapter.STATE_ON:
	                        break;
	                    default:
	                        Log.e("BlueToothError", "蓝牙状态未知");
	                        break;
	                }
	            }
	        }

	    };

		public List<BluetoothDevice> getScanDeviceList() {
			return scanDeviceList;
		}

	    /**
	     * An offline device is added to filterMacList once; for any other status its MAC is
	     * removed, and if it is the device currently linked the link is dropped first.
	     */
	    public void setFilterMacList(GizWifiDevice deBleDevice) {
	        if (deBleDevice.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOffline) {
	            if (!filterMacList.contains(deBleDevice.getMacAddress())) {
	                filterMacList.add(deBleDevice.getMacAddress());
	            }
	        } else if (filterMacList.contains(deBleDevice.getMacAddress())) {
	            if (connectDevice != null && Utils.isMacEqual(connectDevice.getAddress(), deBleDevice.getMacAddress())
	                    && currentState == STATE_CONNECTED) {
	                disconnectDevice();
	            }
	            filterMacList.remove(deBleDevice.getMacAddress());
	        }
	    }

	    /**
	     * Appends without a duplicate check; getProductKey compares against lower-case hex, so
	     * only lower-case keys ever match.
	     */
	    public void setFilterPkList(String productKey) {
	        filterPkList.add(productKey);
	    }

	    /**
	     * Set by initEngine; the search loop, checkDevice and startConnect use it, so initEngine
	     * has to run before any of them.
	     */
	    private Context mContext;

	    private boolean isSearchDevice;
	    SearchDeviceThread searchDeviceThread;

	    /**
	     * Message codes handled by timeoutHandler.
	     */
	    private static final int MSG_RECONNECT = 1;
	    private static final int MSG_CONNECTTIMEOUT = 2;
	    private static final int MSG_SENDCOMMAND_TIMEOUT = 3;

	    /**
	     * The no-argument Handler binds to the Looper of the thread that builds the engine, so the
	     * first getInstance call has to happen on a thread with a Looper.
	     */
	    Handler timeoutHandler = new Handler() {
	        @Override
	        public void dispatchMessage(android.os.Message msg) {
	            super.dispatchMessage(msg);
	            // MSG_RECONNECT repeats every 5 s while connecting, each time waking the login
	            // thread so it calls startConnect again; MSG_CONNECTTIMEOUT cancels those retries
	            // and ends the connect loop with a timeout state.
	            switch (msg.what) {
	                case MSG_RECONNECT:
	                    if (currentState == STATE_CONNECTING) {
	                        notifyLoginDeviceThread();
	                        sendEmptyMessageDelayed(MSG_RECONNECT, 5 * 1000);
	                    }
	                    break;
	                case MSG_CONNECTTIMEOUT:
	                    removeMessages(MSG_RECONNECT);
	                    currentState = STATE_CONNECT_TIMEOUT;
	                    notifyLoginDeviceThread();
	                    break;
	                // No reply arrived within SENDCOMMAND_TIMEOUT. During the passcode or login
	                // step the login thread is woken with the state unchanged, which it reads as
	                // refusal; otherwise the device is told that the frame with currentSn timed
	                // out.
	                case MSG_SENDCOMMAND_TIMEOUT:
	                    SDKLog.e("发送超时");
	                    if (currentState == STATE_GETPASSCODE || currentState == STATE_LOGING) {
	                        notifyLoginDeviceThread();
	                    } else {
	                        Bundle bundle = new Bundle();
	                        bundle.putInt("sn", currentSn);
	                        bundle.putString("errorCode", GizWifiErrorCode.GIZ_SDK_REQUEST_TIMEOUT.name());
	                        updateDeviceReceiveData(bundle);
	                    }
	                    // 处理下一条消息
	                    if (sendCommandList.size() != 0) {
	                        // No reply will come to release the next frame, so the timeout
	                        // releases it.
	                        notifySendcommandThread();
	                    }
	                    break;
	            }
	        }

	    };
	    /**
	     * Built only on API 21 and above; below that mLeScanCallback is used instead.
	     */
	    ScanCallback scanCallback;

	    /**
	     * Characteristics are matched by substring of their lower-case UUID string; command and
	     * notify use the same text, so one characteristic serves both directions.
	     */
	    private static final String serviceUUID = "abf0";
	    private static final String commandUUID = "abf7";
	    private static final String notifyUUID = "abf7";

	    /**
	     * Hex text of the passcode with no separator, or null before any passcode reply has
	     * arrived.
	     */
	    public String getPasscodeStr() {
	        if (passcode != null) {
	            return Utils.bytesToHexString(passcode, "");
	        }
	        return null;
	    }

	    /**
	     * 合并包，收到完整报文后返回合包内容，否则返回 null
	     * 
	     * @param cmd
	     * @return
	     */
	    private byte[] mergeCmd(byte[] cmd) {
	        if (cmd == null) {
	            return null;
	        }
	        // Notifications arrive in chunks; a chunk that passes isCmdHead starts a new frame and
	        // drops any partial one. Expected size is the Length value plus the Length byte count
	        // plus 4 header bytes. Example: a head chunk 00 00 00 03 19 ... gives 25 + 1 + 4 = 30,
	        // so a 20-byte chunk followed by a 10-byte chunk completes it.
	        byte[] lastCmd = finalCmd;
	        if (isCmdHead(cmd)) {
	            isStartMerge = true;
	            cmdLength = getCmdLength(cmd) + getCmdLengthCount(cmd) + 4;
	            finalCmd = new byte[0];
	            lastCmd = new byte[0];
	        }
	        // A chunk that is not a head while no frame is open is dropped.
	        if (isStartMerge) {
	            finalCmd = new byte[lastCmd.length + cmd.length];
	            System.arraycopy(lastCmd, 0, finalCmd, 0, lastCmd.length);
	            System.arraycopy(cmd, 0, finalCmd, lastCmd.length, cmd.length);
	            // An exact size match completes the frame and ends merging, so later chunks
	            // without a head are ignored until the next head.
	            if (finalCmd.length == cmdLength) {
	                isStartMerge = false;
	                return finalCmd;
	            }
	            // A frame that overshoots the expected size is abandoned and never returned.
	            if (finalCmd.length > cmdLength) {
	                isStartMerge = false;
	            }
	        }
	        return null;
	    }

	    /**
	     * 判断包是否是报文头
	     * 
	     * @param data
	     * @return
	     */
	    private boolean isCmdHead(byte[] data) {
	        // A head needs the four header bytes, at least one Length byte, a flag byte of 0 or 1
	        // and a first command byte of 0; seven bytes is the least that can hold all of that.
	        if (data.length < 7) {
	            return false;
	        }
	        int position = 0;
	        if (data[position] != 0) {
	            return false;
	        }
	        position++;
	        if (data[position] != 0) {
	            return false;
	        }
	        position++;
	        if (data[position] != 0) {
	            return false;
	        }
	        position++;
	        if (data[position] != 3) {
	            return false;
	        }
	        // Moves past the Length bytes to the flag byte; with one Length byte the flag sits at
	        // index 5 and the first command byte at index 6.
	        position = position + getCmdLengthCount(data) + 1;
	        if (position + 1 >= data.length) {
	            return false;
	        }
	        if ((data[position] & 0xff) > 1) {
	            return false;
	        }
	        position++;
	        if (data[position] != 0) {
	            return false;
	        }
	        return true;
	    }

	    /**
	     * 获取合包后的数据长度
	     * 
	     * @param src
	     * @return
	     */
	    private int getCmdLength(byte[] src) {
	        // Decodes the Length field starting at index 4: seven value bits per byte, least
	        // significant first, continuing while the top bit is set, for at most four bytes.
	        // Example: C8 01 gives 72 + 1 * 128 = 200.
	        int length = 0;
	        if (src != null) {
	            int lengthCount = HEAD_CODE.length;
	            int digit = 0;
	            int multiplier = 1;
	            do {
	                // 6～0位算数值，7位判断是否后续还有字节
	                digit = src[lengthCount] & 0xff;
	                length += (digit & 0x7f) * multiplier;
	                multiplier *= 128;
	                lengthCount++;
	            } while ((digit & 0x80) > 0 && lengthCount < HEAD_CODE.length + 4 && lengthCount < src.length);
	        }
	        return length;
	    }

	    /**
	     * 获取包中的命令码， ModuleType（1 字节）+ Command（1 字节）
	     * 
	     * @param src
	     * @return
	     */
	    private int getCmdCode(byte[] src) {
	        // Combines the two bytes after the flag as high and low; both are signed bytes, and
	        // the caller keeps only the low 8 bits. Example: command bytes 00 94 give 0 + (-108) =
	        // -108, and -108 & 0xff is 148.
	        int cmd = 0;
	        int lengthCount = getCmdLengthCount(src) + HEAD_CODE.length;
	        cmd = (src[lengthCount + FLAG_0_CODE.length] << 8) + src[lengthCount + FLAG_0_CODE.length + 1];
	        return cmd;
	    }

	    /**
	     * 获取包中的 Flag 字节（0 或者 1）
	     * 
	     * @param src
	     * @return
	     */
	    private int getFlagCode(byte[] src) {
	        // The flag byte follows the Length bytes, at index 5 when there is one Length byte.
	        int lengthCount = getCmdLengthCount(src) + HEAD_CODE.length;
	        return src[lengthCount];
	    }

	    /**
	     * 获取包中的内容
	     * 
	     * @param src
	     * @return
	     */
	    private byte[] getCmdContent(byte[] src) {
	        // The body is everything after header, Length bytes, flag and two command bytes, so
	        // its size is src.length minus the Length byte count minus 7. Example: an 8-byte frame
	        // with one Length byte has an empty body.
	        int lengthCount = getCmdLengthCount(src) + HEAD_CODE.length;
	        byte[] content = new byte[src.length - lengthCount - 2 - 1];
	        System.arraycopy(src, lengthCount + 2 + FLAG_0_CODE.length, content, 0, content.length);
	        return content;
	    }

	    /**
	     * 获取包中的 Length 字节个数
	     * 
	     * @param src
	     * @return
	     */
	    private int getCmdLengthCount(byte[] src) {
	        // Each byte from index 4 whose top bit is set adds one more Length byte, up to four;
	        // the array must reach at least index 4, and further when those top bits are set.
	        int lengthCount = 1;
	        if ((src[4] & 0xff) >= 128) {
	            lengthCount++;
	            if ((src[5] & 0xff) >= 128) {
	                lengthCount++;
	                if ((src[6] & 0xff) >= 128) {
	                    lengthCount++;
	                }
	            }
	        }
	        return lengthCount;
	    }

	    /**
	     * Runs on GATT callback threads and drives both worker threads by changing currentState
	     * and then unparking them.
	     */
	    BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	        @Override
	        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
	            // Only notifications from the matched characteristic are decoded.
	            if (!characteristic.getUuid().toString().contains(notifyUUID.toLowerCase())) {
	                return;
	            }
	            byte[] data = mergeCmd(characteristic.getValue());
	            if (data == null) {
	                return;
	            }
	            // Frames too short to hold a flag and two command bytes are dropped before
	            // decoding.
	            if (data.length < HEAD_CODE.length + getCmdLengthCount(data) + FLAG_0_CODE.length + 2) {
	                return;
	            }
	            int cmd = getCmdCode(data) & 0xff;
	            SDKLog.e("cmd:" + cmd + " finaldata:" + Utils.bytesToHexString(data, " "));
	            byte[] content = getCmdContent(data);
	            Bundle bundle = new Bundle();
	            switch (cmd) {
	                case GET_PASSCODE_CALLBACK_CODE: // 获取 passcode 事件返回
	                    // The reply body is the passcode itself; moving to STATE_LOGING is what
	                    // tells the login thread that this step succeeded.
	                    passcode = content;
	                    currentState = STATE_LOGING;
	                    notifyLoginDeviceThread();
	                    break;
	                case LOGIN_DEVICE_CALLBACK_CODE: // 登录设备事件返回
	                    // Only a first body byte of 0 counts as a successful login; any other
	                    // reply wakes the login thread with STATE_LOGING kept, which it reports as
	                    // refused.
	                    if (content.length > 0 && content[0] == 0) {
	                        currentState = STATE_CONNECTED;
	                    }
	                    notifyLoginDeviceThread();
	                    break;
	                case BUSSINESS_94_CALLBACK_CODE: // 接收设备数据
	                    // The body starts with a 4-byte sn read by Utils.toInt; for flag 1 frames
	                    // body byte 5 holds the did length and the payload starts after sn, the
	                    // two length bytes and the did. Example: sn, then 00 08 and an 8-byte did,
	                    // gives payload offset 4 + 2 + 8 = 14.
	                    if (content.length < 4) {
	                        break;
	                    }
	                    byte[] snbyte = new byte[4];
	                    System.arraycopy(content, 0, snbyte, 0, 4);
	                    int sn = Utils.toInt(snbyte);
	                    bundle.putInt("sn", sn);
	                    int position = 4;
	                    if (getFlagCode(data) == 1) {
	                        if (content.length < 6) {
	                            break;
	                        }
	                        position += 2 + content[5];
	                    }
	                    // An offset outside the body, including one made negative by a did length
	                    // byte read as signed, drops the frame.
	                    if (position < 0 || position > content.length) {
	                        break;
	                    }
	                    byte[] bussiness = new byte[content.length - position];
	                    System.arraycopy(content, position, bussiness, 0, bussiness.length);
	                    bundle.putByteArray("bussiness", bussiness);
	                    bundle.putString("errorCode", GizWifiErrorCode.GIZ_SDK_SUCCESS.name());
	                    updateDeviceReceiveData(bundle);
	                    break;
	                case BUSSINESS_91_CALLBACK_CODE: // 接收广播
	                    // These frames carry no sn, so 0 is reported and the whole body is the
	                    // payload.
	                    bundle.putInt("sn", 0);
	                    bundle.putByteArray("bussiness", content);
	                    bundle.putString("errorCode", GizWifiErrorCode.GIZ_SDK_SUCCESS.name());
	                    updateDeviceReceiveData(bundle);
	                    break;
	                default:
	                    break;
	            }
	            // Any frame that passed the length check, even with an unknown code, counts as the
	            // reply that cancels the send timeout and releases the next queued frame.
	            notifySendcommandThread();
	        }

	        @Override
	        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	            SDKLog.e("Connected Status:" + newState);
	            // Characteristics are available only after service discovery, which
	            // onServicesDiscovered picks up.
	            if (newState == BluetoothProfile.STATE_CONNECTED) {
	                SDKLog.e("Connected to GATT server.");
	                SDKLog.e("Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
	                mBluetoothGatt.discoverServices();
	            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
	                // A drop while still connecting is ignored so the login thread's retry loop
	                // can call startConnect again; any other drop tears down the GATT client,
	                // empties the queue and wakes the send thread so its loop sees
	                // STATE_DISCONNECT and ends.
	                if (currentState != STATE_CONNECTING) {
	                    currentState = STATE_DISCONNECT;
	                    mBluetoothGatt.close();
	                    mBluetoothGatt = null;
	                    sendCommandList.clear();
	                    if (sendCommandThread != null) {
	                        sendCommandThread.unLock(); // 发送线程醒来后因已断开而结束
	                    }
	                    commandGattCharacteristic = null;
	                    notifyGattCharacteristic = null;
	                    updateDeviceNetStatus();
	                }

	            }
	        }

	        @Override
	        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	            // Checks every characteristic of every service for the UUID text; the first time
	            // both are found while still connecting, the link moves to the passcode step, a
	            // send thread starts and the login thread is woken so it leaves its connect loop.
	            List<BluetoothGattService> gattServices = gatt.getServices();
	            if (gattServices == null) {
	                return;
	            }
	            for (BluetoothGattService gattService : gattServices) {
	                gattService.getType();
	                SDKLog.e("find BluetoothGattService uuid:" + gattService.getUuid().toString());
	                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
	                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
	                    gattCharacteristic.getPermissions();
	                    gattCharacteristic.getProperties();
	                    gattCharacteristic.getValue();
	                    if (gattCharacteristic.getUuid().toString().contains(commandUUID.toLowerCase())) {
	                        commandGattCharacteristic = gattCharacteristic;
	                        SDKLog.e("find commandUUID:" + gattCharacteristic.getUuid().toString());
	                    }
	                    if (gattCharacteristic.getUuid().toString().contains(notifyUUID.toLowerCase())) {
	                        notifyGattCharacteristic = gattCharacteristic;
	                        SDKLog.e("find notifyUUID:" + gattCharacteristic.getUuid().toString());
	                        // Enables delivery of this characteristic's notifications to
	                        // onCharacteristicChanged.
	                        mBluetoothGatt.setCharacteristicNotification(notifyGattCharacteristic, true);
	                    }
	                    // The STATE_CONNECTING check keeps a later matching characteristic from
	                    // starting a second send thread.
	                    if (commandGattCharacteristic != null && notifyGattCharacteristic != null
	                            && currentState == STATE_CONNECTING) {
	                        currentState = STATE_GETPASSCODE;
	                        sendCommandThread = new SendCommandThread();
	                        sendCommandThread.start();
	                        notifyLoginDeviceThread();
	                    }
	                }

	            }
	        }

	        @Override
	        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	            SDKLog.e("ble read:" + Utils.bytesToHexString(characteristic.getValue(), " "));
	        }

	        @Override
	        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
	        }

	        @Override
	        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
	            SDKLog.e("ble write:" + Utils.bytesToHexString(characteristic.getValue(), " "));
	        }
	    };

	    /**
	     * Synchronized so concurrent first calls create a single instance.
	     */
	    public static synchronized BluetoothChannelEngine getInstance() {
	        if (mInstance == null) {
	            mInstance = new BluetoothChannelEngine();
	        }
	        return mInstance;
	    }

	    public BluetoothChannelEngine() {
	        if (Build.VERSION.SDK_INT >= 21) { // ScanCallback 自 API 21 起才有
	            // Both scan callbacks apply the same filter: a named device whose advertisement
	            // yields both a MAC and an allowed product key, added once per address to the temp
	            // lists of the current cycle.
	            scanCallback = new ScanCallback() {

	                @Override
	                public void onScanResult(int callbackType, ScanResult result) {
	                    BluetoothDevice device = result.getDevice();
	                    Map<String, String> productKey = getProductKey(result.getScanRecord().getBytes());
	                    if (device == null || device.getAddress() == null || device.getName() == null || productKey == null
	                            || productKey.size() != 2) {

	                    } else {
	                        boolean isHasDevice = false;
	                        for (int i = 0; i < tempDeviceList.size(); i++) {
	                            if (tempDeviceList.get(i).getAddress().equals(device.getAddress())) {
	                                isHasDevice = true;
	                                break;
	                            }
	                        }
	                        if (!isHasDevice) {
	                            ConcurrentHashMap<String, String> pks = new ConcurrentHashMap<String, String>();
	                            pks.put("mac", productKey.get("mac"));
	                            pks.put("productKey", productKey.get("productKey"));
	                            tempBindSearchDeviceList.add(pks);
	                            tempDeviceList.add(device);
	                        }
	                    }
	                    super.onScanResult(callbackType, result);
	                }
	            };
	        }

	        // Used below API 21, where searchDevice calls startLeScan.
	        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
	            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
	                Map<String, String> productKey = getProductKey(scanRecord);
	                if (device == null || device.getAddress() == null || device.getName() == null || productKey == null
	                        || productKey.size() != 2) {
	                    return;
	                } else {
	                    boolean isHasDevice = false;
	                    for (int i = 0; i < tempDeviceList.size(); i++) {
	                        if (tempDeviceList.get(i).getAddress().equals(device.getAddress())) {
	                            isHasDevice = true;
	                            break;
	                        }
	                    }
	                    if (!isHasDevice) {
	                        ConcurrentHashMap<String, String> pks = new ConcurrentHashMap<String, String>();
	                        pks.put("mac", productKey.get("mac"));
	                        pks.put("productKey", productKey.get("productKey"));
	                        tempBindSearchDeviceList.add(pks);
	                        tempDeviceList.add(device);
	                    }
	                }
	            }
	        };

	    }

	    BluetoothAdapter.LeScanCallback mLeScanCallback;

	    /**
	     * 获取设备的 productkey
	     * 
	     * @param record
	     * @return
	     */
	    public Map<String, String> getProductKey(byte[] record) {
	        // Splits the advertisement into length-prefixed entries until a zero length byte;
	        // running past the end of the array throws, and that yields null.
	        if (record == null) {
	            return null;
	        }
	        List<byte[]> details = new ArrayList<byte[]>();
	        int position = 0;
	        try {
	            while (record[position] != 0) {
	                int length = record[position];
	                byte[] detail = new byte[length];
	                System.arraycopy(record, position + 1, detail, 0, detail.length);
	                details.add(detail);
	                position = position + length + 1;
	            }
	        } catch (Exception e) {
	            return null;
	        }
	        Map<String, String> productKey = new HashMap<String, String>();
	        for (int i = 0; i < details.size(); i++) {
	            byte[] detail = details.get(i);
	            // An entry whose first byte is 0xff and whose length is 7 gives a 6-byte MAC as
	            // hex; one of length 17 gives a 16-byte product key as lower-case hex, kept only
	            // if filterPkList holds it.
	            if ((detail[0] & 0xff) == 0xff && detail.length == 7) {
	                byte[] mac = new byte[6];
	                System.arraycopy(detail, 1, mac, 0, mac.length);
	                productKey.put("mac", Utils.bytesToHexString(mac, ""));
	            }
	            if ((detail[0] & 0xff) == 0xff && detail.length == 17) {
	                byte[] product = new byte[16];
	                System.arraycopy(detail, 1, product, 0, product.length);
	                String pk = Utils.bytesToHexString(product, "").toLowerCase();
	                if (filterPkList.contains(pk)) {
	                    productKey.put("productKey", pk);
	                }
	            }
	        }
	        // Null when neither was found; the scan callbacks require size 2, so a MAC alone or a
	        // key alone is rejected.
	        return productKey.size() == 0 ? null : productKey;
	    }

	    /**
	     * 初始化蓝牙长连接引擎
	     * 
	     * @param context
	     * @param filterPkList
	     */
	    public void initEngine(Context context, List<String> filterPkList) {
	        // The adapter is fetched once; the receiver is registered on the application context
	        // so its registration is tied to the application rather than to the passed context.
	        if (mBluetoothAdapter == null) {
	            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        }
	        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);// 监听蓝牙开关动作
	        context.getApplicationContext().registerReceiver(bluetoothStateReceiver, filter);
	        mContext = context;
	        this.filterPkList = filterPkList;
	        // Scanning starts only after the context and filter list are stored, since the search
	        // thread and scan filter read them.
	        startScanDevice();
	    }

	    /**
	     * 开启扫描
	     */
	    public void startScanDevice() {
	        // The flag makes repeated calls start a single search thread.
	        if (!isSearchDevice) {
	            isSearchDevice = true;
	            searchDeviceThread = new SearchDeviceThread();
	            searchDeviceThread.start();
	        }
	    }

	    private class SearchDeviceThread extends Thread {
	        @Override
	        public void run() {
	            super.run();
	            // Each active cycle scans for 6 s, stops, publishes the result and then sleeps
	            // SCAN_SLEEP_TIME, about 16 s per cycle; when the app is in the background,
	            // Bluetooth is off or Utils.isScreenLock returns false it only sleeps.
	            while (isSearchDevice) {
	                try {
	                    if (!Utils.isApkBackground(mContext) && mBluetoothAdapter.isEnabled()
	                            && Utils.isScreenLock(mContext)) { // app在前台 && 蓝牙opened开启
	                        // && 屏幕解锁
	                        searchDevice();
	                        Thread.sleep(1000 * 6);
	                        stopSearch();
	                        checkDevice();
	                    }
	                    Thread.sleep(SCAN_SLEEP_TIME);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }

	        }
	    }

	    /**
	     * 获取 passcode
	     */
	    private void getPasscode() {
	        // A flag 0 frame with command bytes 00 06 and no body: 00 00 00 03 03 00 00 06, where
	        // Length 3 covers the flag and both command bytes.
	        byte[] getPasscode = makeFlag0Cmd(new byte[] { 0, 6 }, null);
	        sendCommand(getPasscode);
	    }

	    /**
	     * 登录设备
	     */
	    private void loginDevice() {
	        // Sends the stored passcode as the body with command bytes 00 08.
	        byte[] login = makeFlag0Cmd(new byte[] { 0, 8 }, passcode);
	        sendCommand(login);
	    }

	    /**
	     * 发送控制命令，根据 did
	     * 
	     * @param bussiness
	     * @param did
	     * @param sn
	     */
	    public void controlDeviceWithDid(byte[] bussiness, byte[] did, int sn) {
	        // Body layout is the sn bytes from Utils.toHH, a two-byte did length with a zero high
	        // byte, the did, then the payload, sent with flag 1; the sn is also queued so a
	        // timeout on this frame can report it.
	        snList.add(sn);
	        byte[] snByte = Utils.toHH(sn);
	        byte[] didLength = new byte[] { 0, (byte) did.length };
	        byte[] contentBytes = new byte[snByte.length + didLength.length + did.length + bussiness.length];
	        int position = 0;
	        System.arraycopy(snByte, 0, contentBytes, position, snByte.length);
	        position += snByte.length;
	        System.arraycopy(didLength, 0, contentBytes, position, didLength.length);
	        position += didLength.length;
	        System.arraycopy(did, 0, contentBytes, position, did.length);
	        position += did.length;
	        System.arraycopy(bussiness, 0, contentBytes, position, bussiness.length);
	        byte[] controlCmd = makeFlag1Cmd(new byte[] { 0, (byte) 0x93 }, contentBytes);
	        sendCommand(controlCmd);
	    }

	    /**
	     * 发送控制命令，未知 did
	     * 
	     * @param bussiness
	     * @param sn
	     */
	    public void controlDeviceWithOutDid(byte[] bussiness, int sn) {
	        // Same as controlDeviceWithDid but the body holds only sn and payload and the frame
	        // uses flag 0.
	        snList.add(sn);
	        byte[] snByte = Utils.toHH(sn);
	        byte[] contentBytes = new byte[snByte.length + bussiness.length];
	        int position = 0;
	        System.arraycopy(snByte, 0, contentBytes, position, snByte.length);
	        position += snByte.length;
	        System.arraycopy(bussiness, 0, contentBytes, position, bussiness.length);
	        byte[] controlCmd = makeFlag0Cmd(new byte[] { 0, (byte) 0x93 }, contentBytes);
	        sendCommand(controlCmd);
	    }

	    /**
	     * 获取硬件信息
	     */
	    public void getDeviceHardware() {
	        byte[] getHardware = makeFlag0Cmd(new byte[] { 0, 0x13 }, null);
	        sendCommand(getHardware);
	    }

	    /**
	     * 创建 Flag 为 0 的命令 Header（4 字节）+Length（1 字节）+ Flag（1 字节）+Body（不定长）
	     * 
	     * @param cmdBytes
	     * @param contentBytes
	     * @return
	     */
	    private byte[] makeFlag0Cmd(byte[] cmdBytes, byte[] contentBytes) {
	        // A null body becomes empty. Length covers flag, command and body; example: 2 command
	        // bytes and 200 body bytes give 203, encoded as CB 01.
	        if (contentBytes == null) {
	            contentBytes = new byte[0];
	        }
	        int position = 0;
	        byte[] length = Utils.hexStringToBytes(getLength(FLAG_0_CODE.length + cmdBytes.length + contentBytes.length));
	        byte[] srcBytes = new byte[HEAD_CODE.length + length.length + FLAG_0_CODE.length + cmdBytes.length
	                + contentBytes.length];
	        System.arraycopy(HEAD_CODE, 0, srcBytes, position, HEAD_CODE.length);
	        position += HEAD_CODE.length;
	        System.arraycopy(length, 0, srcBytes, position, length.length);
	        position += length.length;
	        System.arraycopy(FLAG_0_CODE, 0, srcBytes, position, FLAG_0_CODE.length);
	        position += FLAG_0_CODE.length;
	        System.arraycopy(cmdBytes, 0, srcBytes, position, cmdBytes.length);
	        position += cmdBytes.length;
	        System.arraycopy(contentBytes, 0, srcBytes, position, contentBytes.length);
	        position += contentBytes.length;
	        return srcBytes;
	    }

	    /**
	     * 创建 Flag 为 1 的命令 Header（4 字节）+ Length（1 字节）+ Flag（1 字节）+Body（不定长）
	     * 
	     * @param cmdBytes
	     * @param contentBytes
	     * @return
	     */
	    private byte[] makeFlag1Cmd(byte[] cmdBytes, byte[] contentBytes) {
	        if (contentBytes == null) {
	            contentBytes = new byte[0];
	        }
	        int position = 0;
	        // Identical to makeFlag0Cmd except for the flag byte.
	        byte[] length = Utils.hexStringToBytes(getLength(FLAG_1_CODE.length + cmdBytes.length + contentBytes.length));
	        byte[] srcBytes = new byte[HEAD_CODE.length + length.length + FLAG_1_CODE.length + cmdBytes.length
	                + contentBytes.length];
	        System.arraycopy(HEAD_CODE, 0, srcBytes, position, HEAD_CODE.length);
	        position += HEAD_CODE.length;
	        System.arraycopy(length, 0, srcBytes, position, length.length);
	        position += length.length;
	        System.arraycopy(FLAG_1_CODE, 0, srcBytes, position, FLAG_1_CODE.length);
	        position += FLAG_1_CODE.length;
	        System.arraycopy(cmdBytes, 0, srcBytes, position, cmdBytes.length);
	        position += cmdBytes.length;
	        System.arraycopy(contentBytes, 0, srcBytes, position, contentBytes.length);
	        position += contentBytes.length;
	        return srcBytes;
	    }

	    /**
	     * 计算 Length 字段的十六进制字符串，每字节低 7 位为数值，最高位表示后续还有字节
	     * 
	     * @param x
	     * @return
	     */
	    private String getLength(int x) {
	        // Builds the Length field as hex text, low seven bits first, with the top bit set on
	        // every byte but the last. Example: 200 gives 200 % 128 = 72, plus 128 is C8, then
	        // (200 - 72) / 128 = 1 as 01, so C801.
	        if (x < 128) {
	            return getHexStr(x).toUpperCase();
	        } else {
	            return (getHexStr((x % 128) + 128) + getLength((x - x % 128) / 128)).toUpperCase();
	        }
	    }

	    private String getHexStr(int x) {
	        // Pads to two hex digits; the callers pass values below 256.
	        String result = Integer.toHexString(x);
	        if (result.length() == 2) {
	            return result;
	        } else {
	            return "0" + result;
	        }
	    }

	    /**
	     * Created by onServicesDiscovered for each connection; while it is null,
	     * notifySendcommandThread wakes nothing.
	     */
	    SendCommandThread sendCommandThread;

	    /**
	     * 发送命令，异步
	     * 
	     * @param command
	     */
	    public void sendCommand(byte[] command) {
	        // Only the call that makes the queue non-empty wakes the send thread; later frames
	        // wait for a reply or a send timeout to release them.
	        sendCommandList.add(command);
	        if (sendCommandList.size() == 1) {
	            notifySendcommandThread();
	        }
	    }

	    /**
	     * 唤醒发送命令线程
	     */
	    public void notifySendcommandThread() {
	        // The pending send timeout is cancelled first, since the frame it guards has been
	        // answered or is being released.
	        timeoutHandler.removeMessages(MSG_SENDCOMMAND_TIMEOUT);
	        if (sendCommandThread != null) {
	            sendCommandThread.unLock();
	        }
	    }

	    private class SendCommandThread extends Thread {

	        /**
	         * unpark leaves a permit when the thread is not parked, so a wake-up that comes early
	         * makes the next park return at once instead of being lost.
	         */
	        public void unLock() {
	            LockSupport.unpark(this);
	        }

	        @Override
	        public void run() {
	            super.run();
	            // The state is rechecked after each wake-up, so the loop ends once it leaves
	            // passcode, login or connected; the disconnect callback wakes the thread for that
	            // purpose.
	            while (currentState == STATE_LOGING || currentState == STATE_GETPASSCODE
	                    || currentState == STATE_CONNECTED) {
	                try {
	                    SDKLog.e("command size:" + sendCommandList.size());
	                    LockSupport.park();
	                    // A wake-up with an empty queue simply parks again.
	                    if (sendCommandList.size() == 0) {
	                        continue;
	                    }
	                    byte[] sendcommand = sendCommandList.get(0);
	                    // The timeout is armed before writing so a silent device still releases
	                    // the queue after SENDCOMMAND_TIMEOUT.
	                    timeoutHandler.sendEmptyMessageDelayed(MSG_SENDCOMMAND_TIMEOUT, SENDCOMMAND_TIMEOUT);
	                    SDKLog.e("send ble command:" + Utils.bytesToHexString(sendcommand, " "));
	                    // 分包发送
	                    int count = (sendcommand.length - 1) / 20;
	                    for (int i = 0; i <= count; i++) {
	                        int legth;
	                        if (i == count) {
	                            legth = sendcommand.length - (count) * 20;
	                        } else {
	                            legth = 20;
	                        }
	                        byte[] command = new byte[20];
	                        System.arraycopy(sendcommand, 20 * i, command, 0, legth);
	                        commandGattCharacteristic.setValue(command);
	                        mBluetoothGatt.writeCharacteristic(commandGattCharacteristic);
	                        Thread.sleep(20);
	                    }

	                    // The head sn is paired with the frame just written by position in the
	                    // queue.
	                    if (snList.size() != 0) {
	                        currentSn = snList.get(0);
	                        snList.remove(0);
	                    }
	                    // The head is removed only now so sendCommand keeps seeing a non-empty
	                    // queue while this frame is in flight and does not wake the thread early.
	                    sendCommandList.remove(0);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }

	        }

	    }

	    /**
	     * Wakes the login thread, cancels pending connect retries and timeout, and asks the GATT
	     * client to disconnect; the state is set only when a client exists, and the rest of the
	     * teardown happens in onConnectionStateChange.
	     */
	    public synchronized void disconnectDevice() {
	        notifyLoginDeviceThread();
	        timeoutHandler.removeMessages(MSG_CONNECTTIMEOUT);
	        timeoutHandler.removeMessages(MSG_RECONNECT);
	        if (mBluetoothGatt != null) {
	            mBluetoothGatt.disconnect();
	            currentState = STATE_DISCONNECT;
	        }
	    }

	    /**
	     * 唤醒连接设备线程
	     */
	    public void notifyLoginDeviceThread() {
	        // Wakes nothing until connectDevice has started a login thread.
	        if (loginDeviceThread != null) {
	            loginDeviceThread.unLock();
	        }
	    }

	    LoginDeviceThread loginDeviceThread;

	    /**
	     * 连接设备线程，同步，异步执行，需要使用 LockSupport 将线程挂起
	     */
	    private class LoginDeviceThread extends Thread {

	        public void unLock() {
	            LockSupport.unpark(this); // 唤醒等待
	        }

	        /**
	         * Runs one connection attempt as a straight sequence, parking after each request; the
	         * state found on each wake-up decides whether to go on, stop quietly on disconnect, or
	         * report timeout or refusal.
	         */
	        public void run() {
	            super.run();
	            // 连接超时线程
	            timeoutHandler.sendEmptyMessageDelayed(MSG_RECONNECT, 3 * 1000);
	            timeoutHandler.sendEmptyMessageDelayed(MSG_CONNECTTIMEOUT, CONNECT_TIMEOUT);
	            // 连接
	            while (currentState == STATE_CONNECTING) {
	                startConnect();
	                LockSupport.park();
	            }
	            if (currentState == STATE_DISCONNECT) {
	                return;
	            } else if (currentState == STATE_CONNECT_TIMEOUT) {
	                updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_CONNECTION_TIMEOUT);
	                return;
	            }

	            // The link is up, so both connect messages are cancelled before the passcode step.
	            timeoutHandler.removeMessages(MSG_RECONNECT);
	            timeoutHandler.removeMessages(MSG_CONNECTTIMEOUT);

	            // 获取 passcode
	            getPasscode();
	            // Still STATE_GETPASSCODE on wake-up means the send timeout fired without a
	            // passcode reply.
	            LockSupport.park();
	            if (currentState == STATE_DISCONNECT) {
	                return;
	            } else if (currentState == STATE_GETPASSCODE) {
	                disconnectDevice();
	                updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_CONNECTION_REFUSED);
	                return;
	            } else if (isJustGetPasscode) {
	                disconnectDevice();
	                updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_SUCCESS);
	                return;
	            }

	            // 登录设备
	            loginDevice();
	            LockSupport.park();
	            if (currentState == STATE_DISCONNECT) {
	                return;
	            }
	            // Only a successful login reply sets STATE_CONNECTED; a failed reply or a send
	            // timeout leaves STATE_LOGING.
	            if (currentState == STATE_LOGING) {
	                disconnectDevice();
	                updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_CONNECTION_REFUSED);
	                return;
	            }

	            // Publishes the new link state, then acknowledges the login to the device.
	            updateDeviceNetStatus();
	            updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_SUCCESS);
	        }
	    }

	    /**
	     * 连接蓝牙
	     */
	    public void startConnect() {
	        // Any previous client is closed before connectGatt, since each call replaces
	        // mBluetoothGatt.
	        if (mBluetoothGatt != null) {
	            mBluetoothGatt.close();
	        }
	        // Newer overloads pin the transport to LE from API 23 and the PHY to LE 1M from API
	        // 26; autoConnect is false in all three calls.
	        if (Build.VERSION.SDK_INT >= 26) {
	            mBluetoothGatt = connectDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE,
	                    BluetoothDevice.PHY_LE_1M_MASK);
	        } else if (Build.VERSION.SDK_INT >= 23) {
	            mBluetoothGatt = connectDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
	        } else {
	            mBluetoothGatt = connectDevice.connectGatt(mContext, false, mGattCallback);
	        }
	    }

	    /**
	     * 检查设备是否存在
	     */
	    public void checkDevice() {
	        // Runs only under the same foreground, adapter-on and isScreenLock condition as the
	        // search loop.
	        if (!Utils.isApkBackground(mContext) && mBluetoothAdapter.isEnabled() && Utils.isScreenLock(mContext)) { // app在前台 && 蓝牙开启 && 屏幕解锁
	            // The linked device is added to the new list so it stays listed even if this scan
	            // did not find it.
	            if (currentState != STATE_DISCONNECT) {
	                tempDeviceList.add(connectDevice);
	            }
	            // listSort sorts both lists in place and joins their addresses, so equal strings
	            // mean the same set of devices. Example: previous AA, BB and new BB, AA both give
	            // AABB, and no update is posted.
	            String macStr1 = listSort(scanDeviceList);
	            String macStr2 = listSort(tempDeviceList);
	            // New list objects are assigned rather than refilled, so a reader iterating an old
	            // list sees it unchanged.
	            scanDeviceList = new ArrayList<BluetoothDevice>();
	            scanDeviceList.addAll(tempDeviceList);
	            bindSearchDeviceList = new ArrayList<ConcurrentHashMap<String, String>>();
	            bindSearchDeviceList.addAll(tempBindSearchDeviceList);
	            SDKLog.e("scanbledevice:" + macStr1 + " " + macStr2);
	            if (!macStr1.equals(macStr2)) {
	                updateDeviceNetStatus();
	            }
	        }
	    }

	    /**
	     * Posts an empty status message to MessageHandler.
	     */
	    private void updateDeviceNetStatus() {
	        Message message = new Message();
	        message.what = MessageHandler.MSG_UPDATE_BLE_STATUS;
	        MessageHandler.getSingleInstance().getHandler().sendMessage(message);
	    }

	    /**
	     * The Bundle carries sn, errorCode and, on success, the bussiness payload.
	     */
	    private void updateDeviceReceiveData(Bundle bundle) {
	        Message message = new Message();
	        message.setData(bundle);
	        message.what = GizWifiBleDevice.MSG_RECEIVE_DATA;
	        Handler handler = getDeviceHandler();
	        if (handler != null) { // 当前控制设备才会回调到该设备实例内
	            handler.sendMessage(message);
	        }

	    }

	    private void updateDeviceConnectStatus(GizWifiErrorCode errorCode) {
	        // In passcode-only mode the result goes to MessageHandler with the passcode, set only
	        // on success, plus the MAC and product key of the linked device from the last scan, or
	        // empty strings if it is not listed.
	        if (isJustGetPasscode) {
	            String mac = "";
	            String productKey = "";
	            for (int i = 0; i < bindSearchDeviceList.size(); i++) {
	                if (connectDevice != null
	                        && Utils.isMacEqual(bindSearchDeviceList.get(i).get("mac"), connectDevice.getAddress())) {
	                    mac = bindSearchDeviceList.get(i).get("mac");
	                    productKey = bindSearchDeviceList.get(i).get("productKey");
	                    break;
	                }
	            }
	            Message message = new Message();
	            message.obj = errorCode;
	            message.what = 9;
	            Bundle bundle = new Bundle();
	            bundle.putString("passcode", errorCode == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getPasscodeStr() : null);
	            bundle.putString("mac", mac);
	            bundle.putString("productKey", productKey);
	            message.setData(bundle);
	            MessageHandler.getSingleInstance().getHandler().sendMessage(message);
	            return;
	        }
	        // Otherwise the login result goes to the linked device's handler, if there is one.
	        Message message = new Message();
	        message.obj = errorCode;
	        message.what = GizWifiBleDevice.MSG_LOGIN_ACK;
	        Handler handler = getDeviceHandler();
	        if (handler != null) {
	            handler.sendMessage(message);
	        }
	    }

	    /**
	     * Sorts by address string in place and joins the addresses without separators.
	     */
	    public String listSort(List<BluetoothDevice> list) {
	        Collections.sort(list, new Comparator<BluetoothDevice>() {
	            public int compare(BluetoothDevice u1, BluetoothDevice u2) {
	                String mac1 = u1.getAddress();
	                String mac2 = u2.getAddress();
	                return mac1.compareTo(mac2);
	            }
	        });
	        String macStr = "";
	        for (int i = 0; i < list.size(); i++) {
	            macStr += list.get(i).getAddress();
	        }
	        return macStr;
	    }

	    /**
	     * 开始搜索
	     */
	    private void searchDevice() {
	        // Fresh temp lists each cycle, so checkDevice publishes only devices seen in this scan
	        // plus the linked one.
	        tempDeviceList = new ArrayList<BluetoothDevice>();
	        tempBindSearchDeviceList = new ArrayList<ConcurrentHashMap<String, String>>();
	        SDKLog.e("startSearchMeshDevice");
	        if (Build.VERSION.SDK_INT >= 21) {
	            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
	            scanner.startScan(scanCallback);
	        } else {
	            mBluetoothAdapter.startLeScan(mLeScanCallback);
	        }
	    }

	    /**
	     * 停止搜索
	     */
	    private void stopSearch() {
	        // Returns quietly when there is no adapter or no LE scanner.
	        if (mBluetoothAdapter == null) {
	            return;
	        }
	        if (Build.VERSION.SDK_INT >= 21) {
	            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
	            if (scanner == null) {
	                return;
	            }
	            scanner.stopScan(scanCallback);
	        } else {
	            mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        }
	    }

	    /**
	     * 连接设备，获取 passcode，连接到内部设备
	     * 
	     * @param mac
	     * @param isGetPasscode
	     */
	    public void connectDevice(String mac, boolean isGetPasscode) {
	        // The flag is set first, so it also decides how the early returns below report their
	        // result.
	        isJustGetPasscode = isGetPasscode;
	        // For the same device an attempt in progress is left alone, and an existing link is
	        // reported as success at once.
	        if (connectDevice != null && Utils.isMacEqual(connectDevice.getAddress(), mac)) { // 若当前连接设备和以前的连接设备一致
	            if (currentState == STATE_CONNECTING || currentState == STATE_GETPASSCODE
	                    || currentState == STATE_LOGING) {
	                return;
	            }
	            if (currentState == STATE_CONNECTED) {
	                updateDeviceConnectStatus(GizWifiErrorCode.GIZ_SDK_SUCCESS);
	                return;
	            }
	        }
	        // A previous device is disconnected first and the new attempt is delayed 300 ms; with
	        // no previous device the delay is 0.
	        int delayTime = 0;
	        if (connectDevice != null) {
	            disconnectDevice();
	            connectDevice = null;
	            delayTime = 300;
	        }
	        // The target must be in the last published scan list; if several entries match, the
	        // last one wins.
	        for (int i = 0; i < scanDeviceList.size(); i++) {
	            if (Utils.isMacEqual(scanDeviceList.get(i).getAddress(), mac)) {
	                connectDevice = scanDeviceList.get(i);
	            }
	        }
	        if (connectDevice == null) {
	            updateDeviceConnectStatus(GizWifiErrorCode.GIZ_OPENAPI_DEVICE_NOT_FOUND);
	            return;
	        }
	        // 延迟连接
	        Handler handler = new Handler();
	        // This Handler binds to the caller's Looper, so connectDevice has to be called on a
	        // looper thread; the state is set to STATE_CONNECTING just before the login thread
	        // starts because its connect loop depends on it.
	        handler.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	                currentState = STATE_CONNECTING;
	                SDKLog.e("start connect bt device");
	                loginDeviceThread = new LoginDeviceThread();
	                loginDeviceThread.start();
	            }
	        }, delayTime);
	    }

	    /**
	     * 获取 deiveHandler
	     * 
	     * @return
	     */
	    public Handler getDeviceHandler() {
	        // Finds the SDK device whose MAC matches the linked device's address; null when
	        // nothing is linked, no such device exists or it is not a BLE device.
	        if (connectDevice != null) {// 获取
	            // bledevice
	            List<GizWifiDevice> deviceList = SDKEventManager.getInstance().getDeviceList();
	            for (GizWifiDevice gizWifiDevice : deviceList) {
	                if (Utils.isMacEqual(gizWifiDevice.getMacAddress(), connectDevice.getAddress())) {
	                    if (gizWifiDevice instanceof GizWifiBleDevice) {
	                        return ((GizWifiBleDevice) gizWifiDevice).getBleHandler();
	                    }
	                }
	            }
	        }
	        return null;
	    }
	}
