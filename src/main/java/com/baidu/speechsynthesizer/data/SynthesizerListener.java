package com.baidu.speechsynthesizer.data;

public interface SynthesizerListener {
	
	public abstract void onFirstDataPackage();

	public abstract void onNewData(byte[] newData);

	public abstract void onSynthesizeFinish(int errorcode);

	public abstract void onSynthesizeCanceled();

}
