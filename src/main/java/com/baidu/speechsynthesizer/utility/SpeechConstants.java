package com.baidu.speechsynthesizer.utility;

public class SpeechConstants {

	public static final int PARAM_KEY_INVALID = 1;
	
	public static final int PARAM_VALUE_INVALID = 2;
	
	// interval in milliseconds to check for data when the speech player is playing while data is insufficient.
	public static final int CHECK_DATA_INTERVAL = 100;
	
	/**
	 * 6400 bytes is 200 ms of 16 kHz mono 16-bit PCM.
	 */
	public static int CHUNK_SIZE = 6400;
}
