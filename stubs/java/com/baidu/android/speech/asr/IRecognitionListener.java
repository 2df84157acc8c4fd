// Stand-in for the speech recognition SDK's IRecognitionListener: the recognizer's events, delivered
// on the looper of the thread that started listening.
package com.baidu.android.speech.asr;

import android.os.Bundle;

import java.util.List;

public interface IRecognitionListener extends NoProGuard {

    void onReadyForSpeech(Bundle params);

    void onBeginningOfSpeech();

    void onVoiceLevelChanged(int level);

    void onEndOfSpeech();

    void onPartialResults(List<RecognitionResult> results);

    /** Best result first. */
    void onResults(List<RecognitionResult> results);

    void onError(int errorCode);
}
