// Stand-in for the speech synthesis SDK's utilities: the saved licence file (app files dir), the
// licence asset and the device id used in licence requests.
package com.baidu.speechsynthesizer.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class Utility {

	private static final String LICENSE_FILE = "tts_license.dat";
	private static final String LICENSE_ASSET = "tts_license.dat";

	/**
	 * @return the saved licence, or an empty array when none was saved
	 */
	public static byte[] getLicenseData(Context context) {
		try {
			return readAll(context.openFileInput(LICENSE_FILE));
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * @return the licence shipped in assets, or an empty array when there is none
	 */
	public static byte[] getLicenseDataFromAsset(Context context) {
		try {
			return readAll(context.getAssets().open(LICENSE_ASSET));
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * The device's ANDROID_ID; where it has none, an id made once and kept in preferences.
	 */
	public static String getCUID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("tts_cuid", Context.MODE_PRIVATE);
		id = prefs.getString("cuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("cuid", id).commit();
		}
		return id;
	}

	public static void saveLicenseData(Context context, byte[] data, int len) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(LICENSE_FILE, Context.MODE_PRIVATE);
			out.write(data, 0, len);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
