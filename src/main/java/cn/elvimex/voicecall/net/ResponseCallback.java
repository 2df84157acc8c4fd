package cn.elvimex.voicecall.net;

import cn.elvimex.voicecall.common.NetException;

/**
 * 服务端返回数据响应
 */
public interface ResponseCallback {
	
	/**
	 * 返回响应数据
	 */
	void onSuccess(String content);
	
	/**
	 * 错误响应
	 */
	void onError(NetException err);
}
