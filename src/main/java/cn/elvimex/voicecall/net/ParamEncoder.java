/*
 * Turns a param map into request text, either as a bracketed key=value list or as a URL-encoded
 * query string; encodeParams picks the form from the request's encode mode and uses encodeUrl for
 * the second.
 */
package cn.elvimex.voicecall.net;

import android.text.TextUtils;

import cn.elvimex.voicecall.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * 编码处理
 */
final class ParamEncoder {

	/**
	 * Mode 0, the NetRequest default, gives '[a=1][b=2]' with values taken from String.valueOf and
	 * not escaped. Any other mode gives 'a=1&b=2'. A null request or null params gives an empty
	 * string. Key order follows HashMap iteration, so it isn't fixed.
	 */
	public static String encodeParams(NetRequest request, HashMap params) {
		String data = "";
		if (request != null && params != null) {
			// 0 键值对编码
			if (request.getEncodeMode() == 0) {

				if (params == null) {
					return "";
				}
				Set<String> keys = params.keySet();
				StringBuilder sb = new StringBuilder();
				for (String key : keys) {
					sb.append("[").append(key).append("=");
					sb.append(String.valueOf(params.get(key))).append("]");
				}
				data = sb.toString();
			} else {
				data = encodeUrl(params);
			}
		}
		return data;
	}

	/**
	 * An 'encodeCharset' entry chooses the charset (UTF-8 if missing or empty) and is itself left
	 * out of the output. Null values are logged and skipped, and '&' goes only between emitted
	 * pairs. For example, {q: 'a b', encodeCharset: 'GBK'} yields 'q=a+b'. An unsupported charset
	 * prints a stack trace and the pair is not appended.
	 */
	public static String encodeUrl(HashMap params) {
		if (params == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		Object charset = params.get("encodeCharset");
		String encodeCharset = charset == null ? null : String.valueOf(charset);
		if (TextUtils.isEmpty(encodeCharset)) {
			encodeCharset = "UTF-8";
		}

		Set<String> keys = params.keySet();
		for (String key : keys) {
			if (key.equalsIgnoreCase("encodeCharset"))
				continue;
			Object value = params.get(key);
			if (value == null) {
				AppLog.error("encodeUrl", "key:" + key + " 's value is null");
				continue;
			}
			if (first)
				first = false;
			else
				sb.append("&");
			String parameter = String.valueOf(value);
			try {
				sb.append(URLEncoder.encode(key, encodeCharset) + "=" + URLEncoder.encode(parameter, encodeCharset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	private static char[] base64Chars = new char[] { 
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 
		'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 
		'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 
		'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 
		'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 
		'w', 'x', 'y', 'z', '0', '1', '2', '3', 
		'4', '5', '6', '7', '8', '9', '+', '/' 
	};

	private static byte[] decodeTable = new byte[256];
}
