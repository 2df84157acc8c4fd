/*
 * Holds mutable static settings that VoiceLogClient.upload reads when it packs data.
 */
package cn.elvimex.voicecall.net;

/**
 * 网络请求参数配置
 */
public final class NetConfig {
	
	public static String paddedId = "0000000000";
	
	// 8位会话密钥
	public static String sessionKey = "";
	
	public static boolean isDebug = false;
}
