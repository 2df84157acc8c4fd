/*
 * Carries one audio chunk with its sequence number; a negative index marks the final chunk.
 */
package com.baidu.speechsynthesizer.data;

public class SpeechPackage {
	
	public Integer index;
	public Integer errorNumber;
	public byte[] audioData;

}
