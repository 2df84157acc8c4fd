// Stand-in for the speech synthesis SDK's logger: writes to android.util.Log under one tag.
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {

	private static final String TAG = "SpeechSynthesizer";

	public static void logE(String msg) {
		Log.e(TAG, msg);
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}

	public static void logI(String msg) {
		Log.i(TAG, msg);
	}

	public static void logV(String msg) {
		Log.v(TAG, msg);
	}
}
