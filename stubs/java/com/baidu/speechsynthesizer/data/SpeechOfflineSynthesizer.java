// Stand-in for the SDK's native offline TTS engine and its licence server, in plain Java. A
// session "synthesizes" silence whose length follows the text and the speed and hands it to the
// listener chunk by chunk. There is no licence server behind it: the licence download returns
// nothing and verification refuses every licence, so SpeechDataOrganizer.auth() fails and
// synthesis is not reached. That check stays in force; no licence ships and none is made.
package com.baidu.speechsynthesizer.data;

import android.content.Context;

import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.SpeechConstants;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SpeechOfflineSynthesizer {

	public interface OnNewDataListener {
		int onNewData(byte[] audioData);
	}

	// engine results
	private static final int ENGINE_OK = 0;
	private static final int ENGINE_ERROR_HANDLE = -1;
	private static final int ENGINE_ERROR_PARAM = -2;
	private static final int ENGINE_ERROR_TEXT = -3;
	// licence verification results: no licence data, licence not accepted
	private static final int LICENSE_ERROR_EMPTY = -1;
	private static final int LICENSE_ERROR_REFUSED = -2;

	// session parameters as SpeechDataOrganizer sets them: 0 reset, 5 vol, 6 spd, 7 pit
	private static final int PARAM_RESET = 0;
	private static final int PARAM_SPEED = 6;
	private static final int PARAM_COUNT = 8;
	private static final int DEFAULT_SPEED = 5;
	// 16 kHz mono 16-bit PCM
	private static final int BYTES_PER_MS = 32;
	private static final int MS_PER_CHAR = 250;

	private OnNewDataListener listener;
	private int engineHandle = 0;
	private int handleCount = 0;
	private final long[] params = new long[PARAM_COUNT];

	public void setOnNewDataListener(OnNewDataListener listener) {
		this.listener = listener;
	}

	/**
	 * @param dataPath null-terminated path of the voice data (this engine has no voice, it only
	 *            checks that a path is given)
	 */
	public int bdTTSEngineInit(byte[] dataPath, int[] resHandle, int[] ttsHandle,
			int[] extBuf, int[] buf) {
		int len = 0;
		while (len < dataPath.length && dataPath[len] != 0) {
			len++;
		}
		if (len == 0) {
			return ENGINE_ERROR_PARAM;
		}
		engineHandle = ++handleCount;
		resHandle[0] = engineHandle;
		ttsHandle[0] = engineHandle;
		extBuf[0] = 0;
		buf[0] = 0;
		resetParams();
		return ENGINE_OK;
	}

	public int bdTTSSessionSetParam(int ttsHandle, int param, long value) {
		if (engineHandle == 0 || ttsHandle != engineHandle) {
			return ENGINE_ERROR_HANDLE;
		}
		if (param < 0 || param >= PARAM_COUNT
				|| (param == PARAM_SPEED && (value < 0 || value > 9))) {
			return ENGINE_ERROR_PARAM;
		}
		if (param == PARAM_RESET) {
			resetParams();
		} else {
			params[param] = value;
		}
		return ENGINE_OK;
	}

	/**
	 * Hands silence to the listener, 250 ms per character at speed 5 (150 ms at 9), until done
	 * or until the listener returns nonzero (cancelled).
	 */
	public int bdTTSSessionSynthesis(int ttsHandle, byte[] text, int textLen) {
		if (engineHandle == 0 || ttsHandle != engineHandle || listener == null) {
			return ENGINE_ERROR_HANDLE;
		}
		int chars;
		try {
			chars = new String(text, 0, textLen, "GBK").trim().length();
		} catch (UnsupportedEncodingException e) {
			return ENGINE_ERROR_TEXT;
		}
		if (chars == 0) {
			return ENGINE_ERROR_TEXT;
		}
		long msPerChar = MS_PER_CHAR * (15 - params[PARAM_SPEED]) / 10;
		long remaining = chars * msPerChar * BYTES_PER_MS;
		while (remaining > 0) {
			int size = (int) Math.min(remaining, SpeechConstants.CHUNK_SIZE);
			remaining -= size;
			if (listener.onNewData(new byte[size]) != 0) {
				SpeechLogger.logD("synthesis stopped by listener");
				break;
			}
		}
		return ENGINE_OK;
	}

	public static int convertEngineErrorToSDKError(int engineError) {
		return engineError == ENGINE_OK ? 0 : 2000 - engineError;
	}

	/**
	 * The licence server's download. Nothing is downloaded: no bytes are written to licenseBuf.
	 *
	 * @return the licence length, always 0
	 */
	public int bdTTSGetLicense(Context context, String cuid, String statHeader, byte[] licenseBuf) {
		SpeechLogger.logD("no licence server, licence not downloaded for " + cuid);
		return 0;
	}

	/**
	 * Refuses every licence: the key to check one with is not part of this stand-in.
	 */
	public int bdTTSVerifyLicense(Context context, String cuid, byte[] licenseData,
			int licenseLen, byte[] appId) {
		return licenseLen <= 0 ? LICENSE_ERROR_EMPTY : LICENSE_ERROR_REFUSED;
	}

	public int bdTTSEngineUninit(int resHandle, int ttsHandle, int extBuf, int buf) {
		if (engineHandle == 0 || ttsHandle != engineHandle) {
			return ENGINE_ERROR_HANDLE;
		}
		engineHandle = 0;
		return ENGINE_OK;
	}

	private void resetParams() {
		Arrays.fill(params, 0);
		params[PARAM_SPEED] = DEFAULT_SPEED;
	}
}
