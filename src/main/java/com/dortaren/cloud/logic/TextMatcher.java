/*
 * Wraps native matching calls from the calculateSDK library behind one shared instance; the
 * library loads once when the class initializes.
 */
package com.dortaren.cloud.logic;

public class TextMatcher {
	private static final TextMatcher instance = new TextMatcher();

	private TextMatcher() {
	}

	public static TextMatcher getInstance() {
		return instance;
	}

	static {
		System.loadLibrary("calculateSDK");
	}

	public native void initContactList(String names);

	public native String getMatchResult(String text, int count, float threshold);

}
