/*
 * Sends content only when NetStatusReceiver reports a usable network. When offline, or on
 * EDGE/GPRS/CDMA for sendUnlessMobile, the callback gets an error right away and nothing is sent.
 */
package cn.elvimex.voicecall.net;

import android.content.Context;

import cn.elvimex.voicecall.R;
import cn.elvimex.voicecall.common.NetException;

/**
 * 网络请求分发
 */
public final class NetDispatcher {

	/**
	 * 发送请求
	 */
	public static void sendRequest(Context context, String content, ResponseCallback rsListener) {

		if (NetStatusReceiver.getNetworkStatus(context) < 0) {
			if (rsListener != null) {
				rsListener.onError(NetException.fromMessage(context.getString(R.string.network_not_connected)));
			}
			return;
		}
		
		// The content becomes the raw POST body and the reply is decoded as text.
		// HttpRequestHelper uses the body only when it is longer than 20 bytes.
		NetRequest request = new NetRequest(content.getBytes());
		request.resetResponseMode();
		// send starts a thread only for a non-null callback, so a null listener means no request
		// is made; upload behaves the same way.
		VoiceLogClient.send(request, rsListener);
	}

	/**
	 * 无网络或移动网络(2)时不上传，返回错误
	 */
	public static void sendUnlessMobile(Context context, String content, ResponseCallback rsListener) {
		if (NetStatusReceiver.getNetworkStatus(context) < 0 
				||NetStatusReceiver.getNetworkStatus(context) ==  2) {
			if (rsListener != null) {
				rsListener.onError(NetException.fromMessage(context.getString(R.string.network_not_connected)));
			}
		    return;
		}
		VoiceLogClient.getInstance().upload(content, rsListener);
	}
}
