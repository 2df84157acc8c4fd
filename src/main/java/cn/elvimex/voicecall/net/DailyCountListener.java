/*
 * Handles the reply to a daily-count request. An error posts message 2700 to the handler, carrying
 * the error's description. A successful reply that contains a '0' stores yesterday's date under
 * key 'yday' in the private 'voicecall' preferences. Both paths run on the request thread.
 */
package cn.elvimex.voicecall.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.elvimex.voicecall.common.NetException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DailyCountListener implements ResponseCallback {
	Context context;
	Handler handler;
	public DailyCountListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	@Override
	public final void onError(NetException err) {
		handler.obtainMessage(2700, err.describe(context)).sendToTarget();
	}
	@Override
	public void onSuccess(String content) {
		Looper.prepare();
		// The check matches '0' anywhere in the reply, so replies such as '10' or '100' also
		// count.
		if (content.contains("0")){
			Calendar calendar = Calendar.getInstance();
			// Yesterday is taken from the device clock in the default time zone; commit below
			// writes synchronously before the thread ends.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			
			Date dateTime = calendar.getTime();
			String date = new SimpleDateFormat("yyyy-MM-dd").format(dateTime);
			SharedPreferences preferences = context.getSharedPreferences("voicecall", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
            editor.putString("yday", date);
			editor.commit();
		}
		// 没有要处理的消息：先退出，loop随即返回，请求线程结束
		Looper.myLooper().quit();
		Looper.loop();
	}
}
