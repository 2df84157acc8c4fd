/*
 * Passes request results to a handler. Errors are posted as message 2700 with a readable
 * description, and successful replies go to UpdateChecker.handleServerReply on the request thread.
 */
package cn.elvimex.voicecall.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvimex.voicecall.common.NetException;
import cn.elvimex.voicecall.common.UpdateChecker;

/**
 * 网络返回数据监听
 */
public final class HandlerResultListener implements ResponseCallback {

	Context context;
	
	Handler handler;
	
	public HandlerResultListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public final void onError(NetException err) {
		handler.obtainMessage(2700, err.describe(context)).sendToTarget();
	}

	@Override
	public void onSuccess(String content) {
		// Gives this background thread a Looper for handleServerReply to use. Looper.prepare
		// throws if the thread already has one, so onSuccess can run only once per thread.
		Looper.prepare();
		UpdateChecker.handleServerReply(context, handler, content, true);
		// 没有要处理的消息：先退出，loop随即返回，请求线程结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
