/*
 * Callbacks for a synthesis request: the first chunk, each chunk, a finish code where 0 means
 * success, and cancellation.
 */
package com.baidu.speechsynthesizer.data;

public interface SynthesizerListener {
	
	public void onFirstDataPackage();

	public void onNewData(byte[] newData);

	public void onSynthesizeFinish(int errorcode);

	public void onSynthesizeCanceled();

}
