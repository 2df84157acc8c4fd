/*
 * Classifies the current connectivity as an int code. Any class can call getNetworkStatus
 * directly, and each received broadcast also stores the latest value in a static field.
 */
package cn.elvimex.voicecall.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态监听
 */
public class NetStatusReceiver extends BroadcastReceiver {

	public static int currentNetworkStatus = 0;
	
	// -1:无网络，0:未定义，1:wifi，2:gprs/edge/cdma网络
	public static int getNetworkStatus(Context context){
		int type = -1;
		try {
			
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Read even when Wi-Fi is active, in which case it is ignored. A device on a faster
			// mobile type gets 0, which NetDispatcher treats as usable.
			int networkType = telephonyManager.getNetworkType();
			
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			
			if(netInfo != null && netInfo.getTypeName() != null){
				if(netInfo.getTypeName().equals("WIFI")){
					return 1;
				}else if(networkType == TelephonyManager.NETWORK_TYPE_EDGE || networkType == TelephonyManager.NETWORK_TYPE_GPRS
						|| networkType == TelephonyManager.NETWORK_TYPE_CDMA){
					return 2;
				}else{
					return 0;
				}
			}else{
				return -1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return type;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 // Static and shared across the process; the senders in this package call getNetworkStatus
		 // for a fresh value instead of reading this field.
		 currentNetworkStatus = getNetworkStatus(context);
	}
}
