/*
 * Receives recognition events: voice level, errors, result lists, and the start and end of
 * listening.
 */
package cn.elvimex.voicecall.voice;

import java.util.ArrayList;

public interface VoiceInputCallback {
    void setVoiceLevel(int level);

    void showError(String code, int engineType);

    void showResults(ArrayList<String> results, int engineType);
    
    void onListenStart();
    
    void onSpeechEnd();
}
