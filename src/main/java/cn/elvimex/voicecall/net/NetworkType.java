package cn.elvimex.voicecall.net;

/**
 * 网络连接类型
 */
public enum NetworkType {

	/**
	 * 移动网络
	 */
	Mobile,

	/**
	 * Wi-Fi网络
	 */
	WIFI,

	/**
	 * 无网络
	 */
	NOWAY;
}
