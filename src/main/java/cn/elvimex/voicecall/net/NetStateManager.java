/*
 * Reads the system-wide proxy setting and wraps host and port in an HttpHost for HTTP clients, or
 * returns null when no proxy host is set.
 */
package cn.elvimex.voicecall.net;

import android.net.Proxy;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * 网络状态，取系统代理设置
 */
public final class NetStateManager {

	/**
	 * 系统代理，未设置时为null
	 */
	public static HttpHost getProxy() {
		String host = Proxy.getDefaultHost();
		if (TextUtils.isEmpty(host))
			return null;
		return new HttpHost(host, Proxy.getDefaultPort());
	}
}
