// Stand-in for the speech synthesis SDK's statistics helper: the header sent with a licence
// request, built from the app's package and version and the device.
package com.baidu.speechsynthesizer.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class StatHelper {

	/**
	 * @param extra appended as is when not null
	 */
	public static String getStatHeader(Context context, String extra) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always found
		}
		StringBuilder header = new StringBuilder();
		header.append("pkg=").append(context.getPackageName())
				.append("&ver=").append(version)
				.append("&os=android&osv=").append(Build.VERSION.RELEASE)
				.append("&model=").append(Build.MODEL);
		if (extra != null) {
			header.append('&').append(extra);
		}
		return header.toString();
	}
}
