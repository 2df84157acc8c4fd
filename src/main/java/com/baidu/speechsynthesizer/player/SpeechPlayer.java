/*
 * Base for players that pull audio from a SpeechDataOrganizer and report to a
 * SpeechPlayerListener; it holds the message codes and the state flags that subclasses set from
 * play(), pause(), stop() and their worker threads.
 */
package com.baidu.speechsynthesizer.player;

import com.baidu.speechsynthesizer.data.SpeechDataOrganizer;

public abstract class SpeechPlayer {

	//------------- commands for player --------------
	public static final int PLAYER_EVENT_PLAY = 1;
	/**
	 * These are Message.what values handled by PcmDataPlayer's handler.
	 */
	public static final int PLAYER_EVENT_FETCH_DATA = 2;
	public static final int PLAYER_EVENT_STREAMING = 4;
	
	protected static final int PLAYER_CONTROL_STOP = 0;
	//------------------------------------------------
	
	protected boolean isStarted = false;
	protected boolean isStartedPlay = false;
	protected boolean isUserPaused = false;
	protected boolean isAllDataBuffered = false;
	protected boolean isStopped = false;
	protected boolean isEnded = false;
	
	protected SpeechDataOrganizer dataOrganizer;
	protected SpeechPlayerListener listener;

	protected SpeechPlayer(SpeechDataOrganizer dataOrganizer, SpeechPlayerListener listener) {
		this.dataOrganizer = dataOrganizer;
		this.listener = listener;
	}

	public abstract void play();
	
	public abstract void pause();

	public abstract void stop();
}
