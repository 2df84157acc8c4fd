/*
 * Carries one request's inputs and settings for HttpRequestHelper and ParamEncoder: params, files,
 * raw body, timeouts, retry count, and the encode and response modes.
 */
package cn.elvimex.voicecall.net;

import java.util.HashMap;

final class NetRequest {
	/**
	 * params stays null unless a caller sets it, while both constructors set files to an empty
	 * map.
	 */
	public HashMap params;
	public HashMap files;
	protected byte[] body;
	/**
	 * Both constructors set a 5000 ms connect timeout, a 10000 ms read timeout and 3 total
	 * attempts.
	 */
	private int connectTimeout, readTimeout, retryCount;

	// 编码模型
	private int encodeMode;

	// 响应模型
	private int responseMode;

	public NetRequest() {
		this.connectTimeout = 5000;
		this.readTimeout = 10000;
		this.retryCount = 3;
		this.files = new HashMap();
		this.encodeMode = 0;
		this.responseMode = 1;
	}

	public NetRequest(byte[] b) {
		this.connectTimeout = 5000;
		this.readTimeout = 10000;
		this.retryCount = 3;
		this.files = new HashMap();
		this.encodeMode = 0;
		this.responseMode = 1;
		this.body = b;
	}


	public final int getEncodeMode() {
		return encodeMode;
	}

	public final int getConnectTimeout() {
		return connectTimeout;
	}

	public final int getReadTimeout() {
		return readTimeout;
	}

	public final int getRetryCount() {
		return retryCount;
	}

	public final int getResponseMode() {
		return responseMode;
	}

	/**
	 * Makes HttpRequestHelper decode the reply as text instead of passing it to
	 * VoiceLogClient.parseResponse.
	 */
	public final void resetResponseMode() {
		this.responseMode = 0;
	}
}
