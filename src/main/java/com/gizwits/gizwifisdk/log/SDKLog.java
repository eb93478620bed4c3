/*
 * Static helpers that forward debug and error messages to Android's log under one shared tag.
 */
package com.gizwits.gizwifisdk.log;

import android.util.Log;

/**
 * SDK 日志，写入 android.util.Log
 */
public class SDKLog {

	private static final String TAG = "GizSDKLog";

	public static void d(String content) {
		Log.d(TAG, content);
	}

	public static void e(String content) {
		Log.e(TAG, content);
	}
}
