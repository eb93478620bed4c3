/*
 * Static helpers for MAC comparison, hex and big-endian byte conversion, and app foreground and
 * screen state checks through Android system services.
 */
package com.gizwits.gizwifisdk.api;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import java.util.List;

/**
 * 工具方法
 */
public class Utils {

	/**
	 * 比较两个 MAC，忽略分隔符 ':' 和大小写
	 */
	public static boolean isMacEqual(String mac1, String mac2) {
		if (mac1 == null || mac2 == null) {
			return false;
		}
		// "A4:C1:38:0A:1B:2C" and "a4c1380a1b2c" compare equal; a null on either side is never
		// equal.
		return mac1.replace(":", "").equalsIgnoreCase(mac2.replace(":", ""));
	}

	/**
	 * 每字节两位大写十六进制，以 separator 分隔
	 */
	public static String bytesToHexString(byte[] bytes, String separator) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			// Masking with 0xFF avoids sign extension, so byte -1 prints as FF, not FFFFFFFF.
			builder.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return builder.toString();
	}

	/**
	 * 整数转 4 字节（大端）
	 */
	public static byte[] toHH(int n) {
		// 0x12345678 gives 12 34 56 78.
		return new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n };
	}

	/**
	 * 大端无符号字节转整数
	 */
	public static int toInt(byte[] bytes) {
		int n = 0;
		for (byte b : bytes) {
			// With more than 4 bytes, only the last 4 survive; 4 bytes starting at 0x80 or above
			// give a negative int.
			n = (n << 8) | (b & 0xFF);
		}
		return n;
	}

	/**
	 * 十六进制字符串转字节，"8A01" 得 {0x8A, 0x01}
	 */
	public static byte[] hexStringToBytes(String hex) {
		// An odd-length string drops its last character; a non-hex pair throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * app 进程不在前台时为 true
	 */
	public static boolean isApkBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// Also true when the process list is null or lacks this package.
		return true;
	}

	/**
	 * 屏幕亮且未锁定（屏幕解锁）时为 true
	 */
	public static boolean isScreenLock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// True only when the screen is interactive and the keyguard is not locked, so a locked
		// screen gives false.
		return powerManager.isInteractive() && !keyguardManager.isKeyguardLocked();
	}
}
