/*
 * Streams 16 kHz mono 16-bit PCM from a SpeechDataOrganizer to an AudioTrack in streaming mode,
 * holding bytes in a ByteBuffer in between. play() starts a HandlerThread whose Handler does every
 * step: fetch messages copy new bytes into the buffer, and once a chunk is held the track starts
 * and each streaming message writes one chunk. The track's periodic callback sends a streaming
 * message after every CHUNK_SIZE / 2 frames played, which is one chunk of bytes, so writes keep
 * pace with playback. When all data is in and written, a marker at the last frame posts stop(),
 * which releases the track and reports onFinish. The SpeechPlayer flags are read and written from
 * both the caller's thread and the handler thread.
 */
package com.baidu.speechsynthesizer.player;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.data.SpeechDataOrganizer;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.SpeechConstants;

import java.nio.ByteBuffer;

public class PcmDataPlayer extends SpeechPlayer {

	// audio track
	private AudioTrack track;
	/**
	 * Track buffer in bytes: the larger of two chunks (12800 bytes with the shown CHUNK_SIZE of
	 * 6400) and the platform minimum for this format.
	 */
	private int realBufferSize;
	/**
	 * Kept so that a track rebuilt in play() after stop() gets the same callbacks.
	 */
	private AudioTrack.OnPlaybackPositionUpdateListener positionListener;
	private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int sampleRateInHz = 16000;
	private static final int bufferSize = SpeechConstants.CHUNK_SIZE * 2;
	private AudioTrackPlayThread audioPlayThread;
	private Handler audioTrackHandler;

	// repository to combine audio data
	private ByteBuffer repository;
	/**
	 * Byte thresholds on the buffer's fill position. At 16000 two-byte samples per second (32000
	 * bytes), they hold 5 and 15 seconds of audio. Streaming asks for more data below the lower
	 * one, and fetching goes on only while below the upper one.
	 */
	private final int REPO_DOWN_LIMIT = 160000;
	private final int REPO_UP_LIMIT = 480000;
	/**
	 * Capacity of the buffer, 30 seconds of audio; if an append would push the limit past it,
	 * limit() throws IllegalArgumentException.
	 */
	private static final int MAX_SIZE = 960000;
	/**
	 * Total bytes appended since the buffer was last reset, never reduced by writes to the track;
	 * halved, it gives the frame count used for the end marker.
	 */
	private int bufferedDataLength = 0;

	public PcmDataPlayer(SpeechDataOrganizer dataOrganizer,
			SpeechPlayerListener listener) {
		super(dataOrganizer, listener);

		repository = ByteBuffer.allocate(MAX_SIZE);

		int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);

		SpeechLogger.logV("min buffer size = " + minBufferSize);

		realBufferSize = bufferSize < minBufferSize ? minBufferSize
				: bufferSize;
		SpeechLogger.logV("buffer size = " + realBufferSize);

		SpeechLogger.logV("max size = " + MAX_SIZE);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
				channelConfig, audioFormat, realBufferSize, AudioTrack.MODE_STREAM);

		track.setPlaybackPositionUpdateListener(positionListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

			// Fires every CHUNK_SIZE / 2 frames played (3200 frames, 6400 bytes) and asks for the
			// next chunk to be written; nothing is sent once the end is reached.
			@Override
			public void onPeriodicNotification(AudioTrack track) {

				if (!isEnded) {
					SpeechLogger.logV("keep running");
					audioTrackHandler.sendEmptyMessage(PLAYER_EVENT_STREAMING);
				}
			}

			@Override
			public void onMarkerReached(AudioTrack track) {
				SpeechLogger.logV("marker set at frame: "
						+ track.getNotificationMarkerPosition());
				SpeechLogger
						.logV("played frames: " + track.getPlaybackHeadPosition());
				// A posted Runnable is run directly by the Handler rather than through
				// handleMessage, so the isEnded guard there does not drop this stop.
				audioTrackHandler.post(new Runnable() {

					@Override
					public void run() {
						stop();
						SpeechLogger.logD("player stopped");
					}
				});
			}
		});
		track.setPositionNotificationPeriod(SpeechConstants.CHUNK_SIZE / 2);
	}

	@Override
	@SuppressLint("NewApi")
	public void play() {
		
		if (!isStarted){
			// stop() released the track: a replay gets a new one and starts from an empty buffer.
			if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
				track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
						channelConfig, audioFormat, realBufferSize, AudioTrack.MODE_STREAM);
				track.setPlaybackPositionUpdateListener(positionListener);
				track.setPositionNotificationPeriod(SpeechConstants.CHUNK_SIZE / 2);
				repository.clear();
				bufferedDataLength = 0;
			}
			// A thread from an earlier run is quit before a new one is made; the new thread's
			// onLooperPrepared replaces audioTrackHandler and queues the first fetch.
			if (audioPlayThread != null && audioTrackHandler != null) {
				audioPlayThread.quit();
				audioPlayThread = null;
			}
			audioPlayThread = new AudioTrackPlayThread("AudioTrackPlayThread");
			audioPlayThread.start();
			isStarted = true;
			isStopped = false;
			isEnded = false;
		} else {
			// resume
			isUserPaused = false;
			listener.onResume(this);
			// PLAY restarts the track only if a chunk or the final data is buffered; STREAMING
			// then resumes writing.
			audioTrackHandler.sendEmptyMessage(PLAYER_EVENT_PLAY);
			audioTrackHandler.sendEmptyMessage(PLAYER_EVENT_STREAMING);
		}
	}

	@Override
	public void pause() {
		// Set before pausing so that a later fetch on the handler thread does not start the track
		// again.
		isUserPaused = true;
		if (track.getState() == AudioTrack.STATE_INITIALIZED){
			track.pause();
		}
		listener.onPause(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void stop() {
		if (!isStopped){
			isStopped = true;
			isEnded = true;
			// stop() before play() has no thread to quit
			if (audioPlayThread != null) {
				audioPlayThread.quit();
			}
			if (track.getState() == AudioTrack.STATE_INITIALIZED){
				// The track is muted and given 20 ms before pause, flush and release; after
				// release its state is no longer STATE_INITIALIZED, which play() checks to build a
				// new track.
				track.setStereoVolume(0, 0);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				track.pause();
				track.flush();
				track.release();
			}
			// onFinish is reported only if playTrack had sent onStartPlaying, so each start is
			// paired with one finish.
			if (isStartedPlay){
				isStartedPlay = false;
				listener.onFinish(this);
			}
			isStarted = false;
			isAllDataBuffered = false;
		}
	}

	/**
	 * The data always starts at index 0, so position is the number of bytes held; this is true
	 * once at least one chunk (6400 bytes) is held.
	 */
	private boolean dataChunkBuffered(){
		return repository.position() >= SpeechConstants.CHUNK_SIZE;
	}
	
	private class AudioTrackPlayThread extends HandlerThread {

		public AudioTrackPlayThread(String name) {
			super(name);
		}

		@Override
		protected void onLooperPrepared() {
			super.onLooperPrepared();
			audioTrackHandler = new Handler(getLooper()) {
				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {

					// Once the last data is written or stop() has run, every later message is
					// dropped.
					if (isEnded){
						return;
					}
					switch (msg.what) {
					case PLAYER_EVENT_PLAY:
						if (dataChunkBuffered()
								|| dataOrganizer.isAllDataFetchedByPlayer()) {
							playTrack();
							SpeechLogger.logD("player play");
						}
						break;
					case PLAYER_EVENT_FETCH_DATA:
						// null means nothing new yet; the branches then either finish buffering or
						// poll again after CHECK_DATA_INTERVAL (100 ms), sleeping on this thread.
						byte[] newData = dataOrganizer.getAvailableBytes();
						if (newData == null) {
							if (dataOrganizer.isAllDataFetchedByPlayer()) {
								if (!isAllDataBuffered) {
									isAllDataBuffered = true;
									SpeechLogger.logD("no more data");
									if (!isUserPaused) {
										playTrack();
									}
								}
							} else {
								try {
									Thread.sleep(SpeechConstants.CHECK_DATA_INTERVAL);
								} catch (InterruptedException e) {
									SpeechLogger.logD("cancel wait package");
								}
								SpeechLogger.logV("wait for new data...");
								sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
							}
						} else {
							int bufferLength = newData.length;
							bufferedDataLength += bufferLength;
							// A previous append leaves the limit equal to the position, so it is
							// raised by the new length before put(); for example, 6000 bytes held
							// plus 2000 new gives a limit of 8000.
							repository.limit(repository.position() + bufferLength);
							repository.put(newData);

							SpeechLogger.logV(">>>>>>>>>>>> newData: "
									+ newData.length + " repository: " + repository.position());
							if (dataChunkBuffered()) {
								SpeechLogger.logD("data buffered...");
								if (!isUserPaused) {
									playTrack();
								}
							} else if (dataOrganizer.hasNewBytes()) {
									sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
									SpeechLogger.logD("lack data, try fetch...");
									break;
							} else {
								// With less than a chunk and nothing new yet, the track pauses
								// while the fetch queued below polls for more.
								if (track.getState() == AudioTrack.STATE_INITIALIZED){
									track.pause();
								}
							}
							if (repository.position() < REPO_UP_LIMIT){
								sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
							}
						}
						break;
					case PLAYER_CONTROL_STOP:
						break;
					case PLAYER_EVENT_STREAMING:
						if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
							SpeechLogger.logV("repository: " + repository.position() + "/" + repository.limit());
							if (repository.position() < REPO_DOWN_LIMIT && dataOrganizer.hasNewBytes()){
								sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
							}
							if (dataChunkBuffered()){
								// For a buffer holding 10000 bytes, bytes 0 to 6399 go to the
								// track, the limit is set to 10000, and compact() moves the other
								// 3600 to the front, leaving position 3600. In streaming mode,
								// write() blocks until the track takes the bytes.
								int limit = repository.position();
								byte[] audioData = new byte[SpeechConstants.CHUNK_SIZE];
								repository.position(0);
								repository.get(audioData, 0, SpeechConstants.CHUNK_SIZE);
								track.write(audioData, 0, audioData.length);
								repository.limit(limit);
								repository.compact();
								SpeechLogger.logV("<<<<<<<<<<<< consumed data: " + audioData.length);
							} else if (isAllDataBuffered){
								// play the last part of data
								int limit = repository.position();
								byte[] audioData = new byte[limit];
								repository.position(0);
								repository.get(audioData, 0, limit);
								track.write(audioData, 0, audioData.length);
								repository.limit(limit);
								repository.compact(); // position = 0
								SpeechLogger.logV("<<<<<<<<<<<< consumed data: " + audioData.length);
								SpeechLogger.logD("will stop");
								// Marked ended here, so periodic callbacks and later messages add
								// no more writes.
								isEnded = true;
								
								// in some situations the marker won't be touched, we need to manually stop the track.
								if (bufferedDataLength == 0){
									stop();
									SpeechLogger.logD("player stopped");
								}
								
								// The marker is in frames, at two bytes per mono 16-bit frame, so
								// 100000 bytes give frame 50000; reaching it posts stop().
								track.setNotificationMarkerPosition(bufferedDataLength / 2);
							} else {
								sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
							}
						}
						break;
					default:
						break;
					}
				}

				// Reports onStartPlaying only on the first start of a run, then starts the track
				// and queues a streaming message to write the first chunk; a released track is
				// left alone.
				private void playTrack() {
					if (!isStartedPlay) {
						isStartedPlay = true;
						listener.onStartPlaying(PcmDataPlayer.this);
					}
					if (track.getState() == AudioTrack.STATE_INITIALIZED){
						track.play();
						sendEmptyMessage(PLAYER_EVENT_STREAMING);
					}
				}
				
			};
			// The first fetch is queued only here, once audioTrackHandler exists to receive it.
			audioTrackHandler.sendEmptyMessage(PLAYER_EVENT_FETCH_DATA);
		}

	}
}
