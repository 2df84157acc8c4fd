/*
 * Starts one listening session on an AsrEngine's recognizer, asking for up to three results with
 * the engine's scenario. It then sends empty message 16 to the engine's handler.
 */
package cn.elvimex.voicecall.voice;

import android.os.Bundle;

import com.baidu.android.speech.asr.audiosource.RecorderAudioSource;

import java.util.Date;

import cn.elvimex.voicecall.log.AppLog;

final class StartListeningTask implements Runnable {
    final AsrEngine engine;

    StartListeningTask(AsrEngine asrEngine) {
        this.engine = asrEngine;
    }

    @Override
    public final void run() {
        // Runs only while the engine's enabled flag is false. With the flag set, the delayed start
        // does nothing.
        if (!engine.enabled) {
            Bundle bundle = new Bundle();
            bundle.putInt("expect_result_count", 3);
            bundle.putIntArray("scenario", engine.scenario);
            engine.recognizer.startListening(new RecorderAudioSource(), new AsrResultListener(engine), bundle);
            AppLog.verbose(AsrEngine.TAG, "baidu:startRecognize,time:" + new Date().toLocaleString());
            engine.handler.sendEmptyMessage(16);
        }
    }
}
