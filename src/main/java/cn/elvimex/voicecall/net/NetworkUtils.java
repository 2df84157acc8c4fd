/*
 * Checks connectivity through ConnectivityManager's active network.
 */
package cn.elvimex.voicecall.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public final class NetworkUtils {

	/** The active network is connected (connecting does not count). */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
