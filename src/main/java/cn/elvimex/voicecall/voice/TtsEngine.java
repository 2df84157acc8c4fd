/*
 * Wraps a speech synthesizer that reads text aloud and forwards its start, finish, cancel and
 * error events to one TtsListener. Before starting new text, speak cancels any reading that the
 * player reports in status 2 or 3. The other callbacks only log.
 */
package cn.elvimex.voicecall.voice;

import android.content.Context;
import android.util.Log;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;

/**
 * 百度TTS读取引擎类
 */
public final class TtsEngine implements SpeechSynthesizerListener {
    private SpeechSynthesizer synthesizer;
    private TtsListener listener;

    public TtsEngine(Context context, TtsListener listener) {
        this.synthesizer = new SpeechSynthesizer(context, "holder", this);
        this.listener = listener;
    }

    public final int speak(String text) {
        // The speed parameter is set to '9' on every call, overwriting any value set elsewhere.
        this.synthesizer.setParam("spd", "9");
        if (this.synthesizer.getPlayerStatus() == 2) {
            this.synthesizer.cancel();
        } else if (this.synthesizer.getPlayerStatus() == 3) {
            this.synthesizer.cancel();
        }
        int status = this.synthesizer.speak(text);
        // A non-zero start status is only logged and returned. The listener gets no onError for
        // it, so the caller must check the result.
        if (status != 0) {
            final String errorMsg = "错误码：(" + status + ")";
            Log.e("BaiduTtsEntity", "开始合成器失败：" + errorMsg);
        }
        return status;
    }

    /**
     * Pausing triggers no listener call here, since onSpeechPause only logs.
     */
    public final void pause() {
        this.synthesizer.pause();
    }

    @Override
    public void onBufferProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {
    }

    @Override
    public void onCancel(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "已取消");
        this.listener.onCancel();
    }

    @Override
    public void onError(SpeechSynthesizer speechSynthesizer, int code) {
        Log.e("BaiduTtsEntity", "发生错误：(" + code + ")");
        // The numeric code is passed on as its decimal string, e.g. 5 becomes '5'.
        this.listener.onError(code+"");
    }

    @Override
    public void onNewDataArrive(SpeechSynthesizer speechSynthesizer, byte[] bytes, boolean b) {
        Log.e("BaiduTtsEntity", "新的音频数据：" + bytes.length + (b ? "end" : ""));
    }

    @Override
    public void onSpeechFinish(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "朗读已停止");
        // The end of a reading is reported to the listener as onComplete.
        this.listener.onComplete();
    }

    @Override
    public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "朗读已暂停");
    }

    @Override
    public void onSpeechProgressChanged(SpeechSynthesizer speechSynthesizer, int i) {
    }

    @Override
    public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "朗读继续");
    }

    @Override
    public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "朗读开始");
        this.listener.onStart();
    }

    @Override
    public void onStartWorking(SpeechSynthesizer speechSynthesizer) {
        Log.e("BaiduTtsEntity", "开始工作，请等待数据...");
    }
}
