/*
 * Callbacks a SpeechPlayer makes when playback starts, finishes, pauses, resumes or reports
 * progress.
 */
package com.baidu.speechsynthesizer.player;

public interface SpeechPlayerListener {

	public void onStartPlaying(SpeechPlayer player);
	
	public void onFinish(SpeechPlayer player);
	
	public void onPause(SpeechPlayer player);
	
	public void onResume(SpeechPlayer player);
	
	public void onPlayProgressChange(SpeechPlayer player, int progress);
}
