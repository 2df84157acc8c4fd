/*
 * Wraps native packet packing and unpacking from the chongdongsdk library behind one shared
 * instance, loaded when the class initializes.
 */
package com.dortaren.http;

public final class NativeNetUtil {
	private static final NativeNetUtil instance = new NativeNetUtil();

	public static NativeNetUtil getInstance() {
		return instance;
	}

	private NativeNetUtil() {
	}

	static {
		try {
			System.loadLibrary("chongdongsdk");
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Packs type, fromNo, toNo, data and sessionKey natively into one returned byte array.
	 */
	public final native byte[] PackDataPacket(int type, byte[] fromNo,
			byte[] toNo, byte[] data, String sessionKey);

	public final native String UnPackDataPacket(byte[] packet);
}
