package com.brabelor.http.util;

import android.util.Log;

public class RedLog {

	private static final String TAG = "RedLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
