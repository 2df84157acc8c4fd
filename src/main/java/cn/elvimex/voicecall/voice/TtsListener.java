/*
 * Receives the outcome of one reading: start, completion, cancel or an error message.
 */
package cn.elvimex.voicecall.voice;

public interface TtsListener {

    void onError(String errorMsg);

    void onComplete();

    void onStart();

    void onCancel();
}
