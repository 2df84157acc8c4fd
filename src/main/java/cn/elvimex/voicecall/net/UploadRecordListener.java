/*
 * Handles the reply to a record upload. Errors are posted to the handler as message 2700 with a
 * readable description, while a successful reply is only logged before the request thread ends.
 */
package cn.elvimex.voicecall.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.elvimex.voicecall.common.NetException;
import cn.elvimex.voicecall.log.AppLog;

public final class UploadRecordListener implements ResponseCallback {
	
	Context context;
	Handler handler;
	
	public UploadRecordListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public final void onError(NetException err) {
		handler.obtainMessage(2700, err.describe(context)).sendToTarget();
	}

	@Override
	public void onSuccess(String content) {
		AppLog.debug("json", "json:MyUploadOutGoingRecordToServerListener:" + content );
		// Gives the request thread a Looper; Looper.prepare throws if one already exists, so
		// onSuccess can run only once per thread.
		Looper.prepare();
		content.contains("1");
		// 没有要处理的消息：先退出，loop随即返回，请求线程结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
