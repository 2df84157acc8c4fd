/*
 * Holds the server host and port tables; VoiceLogClient extends this class and builds its upload
 * URL from hosts[0] and primaryPorts[0].
 */
package cn.elvimex.voicecall.net;

/**
 * 服务端地址
 */
public abstract class ServerUrls {
	
	// 主服务器端口
	public static String[] primaryPorts = {"6765", "6768"};
	
	// 备服务器端口
	public static final String[] backupPorts = {"6801", "6802"};
	
	// 默认端口
	public static final String[] defaultPorts = {"6765", "6768"};
	
	protected String[] hosts = new String[]{
			"http://www.server-a.example", 
			"http://www.server-b.example", 
			};
}
