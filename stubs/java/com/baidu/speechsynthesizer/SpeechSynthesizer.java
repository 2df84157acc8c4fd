// Stand-in for the speech synthesis SDK's front class SpeechSynthesizer. For each text it joins
// SpeechSynthesizerConfig, SpeechDataOrganizer (synthesis) and PcmDataPlayer (playback) and
// forwards their events to the SpeechSynthesizerListener.
package com.baidu.speechsynthesizer;

import android.content.Context;

import com.baidu.speechsynthesizer.config.SpeechSynthesizerConfig;
import com.baidu.speechsynthesizer.data.SpeechDataOrganizer;
import com.baidu.speechsynthesizer.data.SynthesizerListener;
import com.baidu.speechsynthesizer.player.PcmDataPlayer;
import com.baidu.speechsynthesizer.player.SpeechPlayer;
import com.baidu.speechsynthesizer.player.SpeechPlayerListener;

public class SpeechSynthesizer implements SynthesizerListener, SpeechPlayerListener {

	// player status
	private static final int STATUS_IDLE = 0;
	private static final int STATUS_SYNTHESIZING = 1;
	private static final int STATUS_PLAYING = 2;
	private static final int STATUS_PAUSED = 3;

	private final Context context;
	private final SpeechSynthesizerListener listener;
	private final SpeechSynthesizerConfig config = new SpeechSynthesizerConfig();

	private SpeechDataOrganizer organizer;
	/** The current text's player; events of any other player are not forwarded. */
	private volatile PcmDataPlayer player;
	/** play() was called on the current player, so stop() may be called. */
	private boolean playerStarted;
	private volatile int status = STATUS_IDLE;

	/**
	 * @param holder name of the caller, not used by this stand-in
	 */
	public SpeechSynthesizer(Context context, String holder, SpeechSynthesizerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public int setParam(String key, String value) {
		return config.setParam(key, value);
	}

	/**
	 * @return 0 idle, 1 synthesizing, 2 playing, 3 paused
	 */
	public int getPlayerStatus() {
		return status;
	}

	public int speak(String text) {
		// The organizer waits in its constructor while an earlier text is being synthesized, and
		// that synthesis calls back into this object, so it is made outside this object's lock.
		SpeechDataOrganizer newOrganizer = new SpeechDataOrganizer(context, this);
		newOrganizer.useBuiltInPlayer = true;
		newOrganizer.setSynthesizerConfig(config);
		synchronized (this) {
			organizer = newOrganizer;
			player = new PcmDataPlayer(newOrganizer, this);
			playerStarted = false;
			status = STATUS_SYNTHESIZING;
		}
		newOrganizer.startSynthesize(text);
		return 0;
	}

	public synchronized void pause() {
		if (player != null && (status == STATUS_SYNTHESIZING || status == STATUS_PLAYING)) {
			status = STATUS_PAUSED;
			player.pause();
		}
	}

	/**
	 * Stops synthesis and playback. The listener hears onCancel only from the organizer, while
	 * synthesis is still running: TtsEngine cancels right before it speaks the next text.
	 */
	public synchronized void cancel() {
		if (organizer != null) {
			organizer.isCanceled = true;
		}
		PcmDataPlayer stopped = playerStarted ? player : null;
		player = null;
		playerStarted = false;
		status = STATUS_IDLE;
		if (stopped != null) {
			stopped.stop();
		}
	}

	// ---- organizer events (synthesis thread) ----

	@Override
	public synchronized void onFirstDataPackage() {
		if (player == null) {
			return;
		}
		listener.onStartWorking(this);
		if (status == STATUS_SYNTHESIZING) {
			status = STATUS_PLAYING;
		}
		playerStarted = true;
		player.play();
	}

	@Override
	public void onNewData(byte[] newData) {
		listener.onNewDataArrive(this, newData, false);
	}

	@Override
	public void onSynthesizeFinish(int errorcode) {
		if (errorcode != 0) {
			synchronized (this) {
				if (status == STATUS_SYNTHESIZING) {
					status = STATUS_IDLE;
				}
			}
			listener.onError(this, errorcode);
		}
	}

	@Override
	public void onSynthesizeCanceled() {
		listener.onCancel(this);
	}

	// ---- player events ----

	@Override
	public void onStartPlaying(SpeechPlayer speechPlayer) {
		if (speechPlayer == player) {
			listener.onSpeechStart(this);
		}
	}

	@Override
	public void onFinish(SpeechPlayer speechPlayer) {
		synchronized (this) {
			if (speechPlayer != player) {
				return;
			}
			status = STATUS_IDLE;
		}
		listener.onSpeechFinish(this);
	}

	@Override
	public void onPause(SpeechPlayer speechPlayer) {
		if (speechPlayer == player) {
			listener.onSpeechPause(this);
		}
	}

	@Override
	public void onResume(SpeechPlayer speechPlayer) {
		if (speechPlayer == player) {
			status = STATUS_PLAYING;
			listener.onSpeechResume(this);
		}
	}

	@Override
	public void onPlayProgressChange(SpeechPlayer speechPlayer, int progress) {
		if (speechPlayer == player) {
			listener.onSpeechProgressChanged(this, progress);
		}
	}
}
