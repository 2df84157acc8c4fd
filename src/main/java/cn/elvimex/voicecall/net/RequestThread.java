package cn.elvimex.voicecall.net;

import cn.elvimex.voicecall.common.NetException;

import java.util.Calendar;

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
			java.util.Date startDate, endDate;

			Calendar calendar = Calendar.getInstance();
			startDate = calendar.getTime();

			response = HttpRequestHelper.request(url, method, request);
			calendar = Calendar.getInstance();
			endDate = calendar.getTime();
			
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
