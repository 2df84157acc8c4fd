/*
 * Pairs the text to read with the listener for that reading.
 */
package cn.elvimex.voicecall.voice;

public final class ReadTask extends ObjectPair {
    public ReadTask(String text, TtsListener listener) {
        super(text, listener);
    }
}
