/*
 * Runs one HttpRequestHelper.request on its own thread and reports the result to the callback,
 * with onSuccess getting the reply text and onError getting the NetException; both callbacks run
 * on this background thread.
 */
package cn.elvimex.voicecall.net;

import cn.elvimex.voicecall.common.NetException;

/**
 * 请求线程
 */
final class RequestThread extends Thread {

	final String url;
	final String method;
	final NetRequest request;
	final ResponseCallback callback;

	RequestThread(String url, String method, NetRequest request, ResponseCallback callback) {
		this.url = url;
		this.method = method;
		this.request = request;
		this.callback = callback;
	}

	@Override
    public final void run() {
		String response = null;
		try {
			// Exceptions other than NetException, including any thrown inside onSuccess, are not
			// caught here and end the thread.
			response = HttpRequestHelper.request(url, method, request);

			if (callback != null) {
				callback.onSuccess(response);
			}
			
		} catch (NetException e) {
			if (callback != null) {
				callback.onError(e);
			}
		}
	}
}
