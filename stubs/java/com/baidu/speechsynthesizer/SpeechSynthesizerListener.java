// Stand-in for the speech synthesis SDK's SpeechSynthesizerListener: the callbacks TtsEngine
// overrides.
package com.baidu.speechsynthesizer;

public interface SpeechSynthesizerListener {

	public void onStartWorking(SpeechSynthesizer synthesizer);

	public void onSpeechStart(SpeechSynthesizer synthesizer);

	public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] audioData, boolean isLast);

	public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress);

	public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress);

	public void onSpeechPause(SpeechSynthesizer synthesizer);

	public void onSpeechResume(SpeechSynthesizer synthesizer);

	public void onSpeechFinish(SpeechSynthesizer synthesizer);

	public void onCancel(SpeechSynthesizer synthesizer);

	public void onError(SpeechSynthesizer synthesizer, int code);
}
