/*
 * A singleton client that posts to fixed server URLs. send starts a RequestThread to serverUrl
 * with a ready-made NetRequest. upload packs text into a native packet with a zero-padded sender
 * id and the session key, then posts it to hosts[0]:primaryPorts[0]. HttpRequestHelper calls
 * parseResponse on packet replies to check the length header and unpack them through
 * NativeNetUtil.
 */
package cn.elvimex.voicecall.net;

import android.text.TextUtils;

import com.dortaren.http.NativeNetUtil;

import java.io.UnsupportedEncodingException;

/**
 * 网络通信客户端
 */
public final class VoiceLogClient extends ServerUrls {
	
	private static String serverUrl = "http://www.server-a.example/voicediallog.do";
	
	private final static VoiceLogClient INSTANCE = new VoiceLogClient();

	public NativeNetUtil nativeUtil = NativeNetUtil.getInstance();

	public static VoiceLogClient getInstance() {
		return INSTANCE;
	}
	
	private VoiceLogClient() {
	}
	
	public static void send(NetRequest request, ResponseCallback callback) {
		String url = serverUrl;
		if(callback != null){
			new RequestThread(url, "POST", request, callback).start();
		}
	}
	
	/**
	 * 解析服务端返回的数据包，前4字节中第3、4字节为消息长度
	 */
	public final String parseResponse (byte[] data) {
		String result = null;
		if (data == null) {
			// A null buffer, such as an unreadable entity, maps to the string '1000' instead of an
			// exception.
			result = "1000";
		} else {
			int iLength = data.length;
			// The length is read from bytes 2 and 3 as unsigned big-endian, with negative bytes
			// raised by 256. For example, 0x01 and 0x2C give 1*256+44 = 300, so data must be
			// exactly 304 bytes; any other size throws IllegalArgumentException.
			int iMsg = iLength < 4 ? -1 : (data[3] < 0 ? 256 + data[3] : data[3]) + (data[2] < 0 ? 256 + data[2] : data[2]) * 256;
			if (iLength < 4 || iLength != iMsg + 4) {
				throw new IllegalArgumentException("ServerData Format Exception");
			} else {
				result = nativeUtil.UnPackDataPacket(data);
			}
		}
		return result;
	}

	public final void upload(String data, ResponseCallback callback){
		try {
			// Pads the id with leading zeros to 10 characters when its length is 5 to 9, and
			// leaves other lengths unchanged; for example, '12345' becomes '0000012345'.
			String fromNo = NetConfig.paddedId;
			if (fromNo.length() == 5) {
				fromNo = "00000" + fromNo;
			} else if (fromNo.length() == 6) {
				fromNo = "0000" + fromNo;
			} else if (fromNo.length() == 7) {
				fromNo = "000" + fromNo;
			} else if (fromNo.length() == 8) {
				fromNo = "00" + fromNo;
			} else if (fromNo.length() == 9) {
				fromNo = "0" + fromNo;
			}
			byte[] fromNoPacketed = fromNo.getBytes();
			byte[] toNoPacketed = "20090923".getBytes();
			byte[] dataPacketed = data.getBytes("UTF-8");
			byte[] packet;
			
			// Only an 8-character session key produces a packet. Otherwise the body is null, so
			// HttpRequestHelper falls through to param encoding and, with no params, posts an
			// empty entity.
			if(NetConfig.sessionKey != null && NetConfig.sessionKey.length() == 8){
				// byte[] 加密
				packet = nativeUtil.PackDataPacket (1, fromNoPacketed, toNoPacketed, dataPacketed, NetConfig.sessionKey);
			}else {
				// 没有SessionKey
				packet = null;
			}
			
			NetRequest request = new NetRequest(packet);
			// The URL is hosts[0] with ':' and primaryPorts[0] appended when that port is
			// non-empty, for example hosts[0] + ':6765'.
			String url = this.hosts[0];
			if(!TextUtils.isEmpty(primaryPorts[0]))
				url += ":" + primaryPorts[0];
			
			// With a null callback nothing is sent, even though the packet has already been built.
			if(callback != null){
				new RequestThread(url, "POST", request, callback).start();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
